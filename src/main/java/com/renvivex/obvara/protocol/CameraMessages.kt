/*
 * Bodies for the camera cast, type 7: the phone's start request with capture size and clarity, the
 * receiver's answer with a video port, and later clarity changes.
 */
package com.renvivex.obvara.protocol

/** 7/1: the phone asks to show its camera; width x height is the capture size, clarity 289 HD / 290 Smooth. */
class CameraStartRequest : Message() {
    var width = 0
    var height = 0
    var clarity = 0
}

/** 7/101: resultType 1 ok (video port, CTCP), -101 out of range, -102 denied, else failReason. */
class CameraStartResponse : BaseResponse() {
    var videoPort = 0
    var supportCtcp = false
}

/** 7/3: the stream's clarity changed (289 HD, 290 Smooth). */
class CameraClarity : Message() {
    var clarity = 0
}
