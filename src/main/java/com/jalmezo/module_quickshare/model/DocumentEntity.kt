/*
 * Only the base fields; CREATOR rebuilds it through the shared creator.
 */
package com.jalmezo.module_quickshare.model

class DocumentEntity : BaseShareEntity() {
    companion object {
        @JvmField val CREATOR = creator { DocumentEntity() }
    }
}
