/*
 * Carries just the base fields; CREATOR builds it through creator.
 */
package com.jalmezo.module_quickshare.model

class PhotoEntity : BaseShareEntity() {
    companion object {
        @JvmField val CREATOR = creator { PhotoEntity() }
    }
}
