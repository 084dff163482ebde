/*
 * Bodies for document sharing, type 8, in both directions: the phone's upload or offer, the
 * receiver's result, and a file the receiver sends back over its own TCP port.
 */
package com.renvivex.obvara.protocol

/**
 * 8/1: the receiver pulls and shows the document at http://<phone>:port/path (path without its
 * leading '/'); hash is the content hash. 8/3 offers a listed document; the receiver asks for it with
 * 8/103 unless it already has that content.
 */
class DocumentUpload : Message() {
    var path: String? = null
    var port = 0
    var fileType = 0
    var hash: String? = null
    var name: String? = null
    /**
     * A Long, so a size past 2 GiB keeps its full byte count.
     */
    var size = 0L
}

/** 8/101: the document's result; resultType -102 refused, other negatives failed. */
class DocumentUploadResult : BaseResponse() {
    var path: String? = null
}

/** 8/107: the receiver offers a file of size bytes on its TCP port; 8/7 tells what arrived. */
class DocumentTransfer : BaseResponse() {
    var name: String? = null
    var size = 0L
    var port = 0
}
