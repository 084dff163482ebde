package com.welrinor.nfclib.bean

/** What a read found on the tag besides the bean: sizes in bytes, the tag's URL and its content records. */
data class NfcPayload(
    var maxSize: Int = 0, var tagId: ByteArray? = null, var contents: MutableList<String?>? = null,
    var url: String? = null, var usedSize: Int = 0
)
