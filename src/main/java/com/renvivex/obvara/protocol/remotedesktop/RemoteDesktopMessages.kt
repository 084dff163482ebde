/*
 * Bodies for type 4, the remote desktop: cast start with the phone's port and ip, the receiver's
 * answer with video port and screen size, touches, and marking pen state.
 */
package com.renvivex.obvara.protocol.remotedesktop

import com.renvivex.obvara.protocol.BaseResponse
import com.renvivex.obvara.protocol.Message

class CastStartRequest : Message() {
    var port = 0
    var clientIp: String? = null
}

class RemoteDesktopResponse : BaseResponse() {
    var videoPort = 0
    var screenWidth = 0
    var screenHeight = 0
}

class MarkModeMessage : Message() {
    /** 0 pen, 1 eraser, 2 clean. */
    var mode: Byte = 0
    var penColor = 0
}

class MarkStateMessage : Message() {
    var state = 0
}

/** One pointer of a touch on the remote desktop, in the receiver's screen pixels; action as MotionEvent's. */
class RemoteTouchMessage : Message() {
    var action = 0
    var pointerId = 0
    var x = 0
    var y = 0
}
