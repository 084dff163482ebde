/*
 * Bodies for type 5, screen mirroring and preview: the phone's start request, the receiver's
 * answer with ports and encode size, then changes to size, encode parameters and single stream
 * values.
 */
package com.renvivex.obvara.protocol.screen

import com.renvivex.obvara.protocol.BaseResponse
import com.renvivex.obvara.protocol.Message

/** 5/1: the phone asks to mirror its screen. */
class MirrorStartRequest : Message() {
    var startCode = 0
    var adtsEnabled = false
    var audioCaptureSupported = false
    var screenWidth = 0
    var screenHeight = 0
}

/** 5/101: resultType 1 ok (ports, encode size, CTCP), -101 out of range, -102 denied, else failReason. */
class MirrorStartResponse : BaseResponse() {
    var videoPort = 0
    var audioPort = 0
    var width = 0
    var height = 0
    /**
     * Starts at 30, as in EncodeParamsMessage.
     */
    var frameRate = 30
    var supportCtcp = false
}

/** 5/5 resolution, 5/6 encode parameters. */
class EncodeParamsMessage : Message() {
    var width = 0
    var height = 0
    var frameRate = 30
    var enabled = true
    var resolutionChanged = false
}

/** 5/7 bitrate factor, 5/8 bitrate bps, 5/9 drop-frame ms, 5/12 exit reason. */
class StreamValueMessage : Message() {
    var value = 0f
}

/** 5/13: the receiver asks for a preview stream on port. */
class PreviewRequest : Message() {
    var port = 0
    var width = 0
    var height = 0
    /**
     * The same CTCP flag as the start answers, here on the receiver's request.
     */
    var supportCtcp = false
}
