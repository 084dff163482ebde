/*
 * NdefDelegate fills content with the package name, text, MIME payload or URI, and leaves it null
 * for TYPE_OTHER.
 */
package com.welrinor.nfclib.bean

/** One NDEF record: [type] is one of the TYPE_ values, [data] the record's bytes. */
data class NfcRecordData(val type: Int, val content: String?, val data: ByteArray) {
    companion object {
        const val TYPE_OTHER = 0
        const val TYPE_AAR = 1
        const val TYPE_URI = 2
        const val TYPE_CONTENT = 3
    }
}
