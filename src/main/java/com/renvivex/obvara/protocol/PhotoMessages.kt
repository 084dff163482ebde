/*
 * Bodies for photo casting, type 2: the phone points the receiver at a photo to pull, the receiver
 * reports how the pull ended, and zoom and rotation changes follow.
 */
package com.renvivex.obvara.protocol

/**
 * 2/1: show the photo the receiver pulls from http://<phone>:port/url.
 */
class PhotoPlay : Message() {
    var port = 0
    var url: String? = null
    var rotation = 0
    var maxScale = 0.0
}

/** 2/102: the receiver's pull of url ended; resultType < 0 is a failure. */
class PhotoUploadResult : BaseResponse() {
    var url: String? = null
}

/** 2/103 zoom (scale at centre x/y, as fractions) and 2/104 rotation (degrees) on the receiver. */
class PhotoView : Message() {
    var centerX = 0.0
    var centerY = 0.0
    var scale = 1.0
    var rotation = 0.0
}
