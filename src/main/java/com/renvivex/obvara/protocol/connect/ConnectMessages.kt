/*
 * Bodies for type 1, connection and control: the phone's ConnectRequest and the receiver's
 * ConnectResponse, the granted identity and function list, and the window count, activation, lock
 * and full-screen states.
 */
package com.renvivex.obvara.protocol.connect

import com.renvivex.obvara.protocol.BaseResponse
import com.renvivex.obvara.protocol.Message

class ConnectRequest : Message() {
    var deviceName: String? = null
    var deviceType = 0
    var pinCode: String? = null
    /** 0 manual, 1 automatic. */
    var connectType = 0
    var deviceVersion: String? = null
    /**
     * Plain ints here, whereas BaseGranted lists Function objects, each with a state.
     */
    var functions: IntArray? = null
    var deviceUuid: String? = null
    var originIp: String? = null
}

class ConnectResponse : BaseResponse() {
    var receiverType = 0
    var receiverVersion = ""
    var flavor: String? = null
    var isInSameNetwork = false
    var receiverName: String? = null
    var isSupportIndividualPurchase = false
    /** 1 = advance mode. */
    var controlMode = 0
    /**
     * Starts as an empty array rather than null, and maxWindowCount starts at 6.
     */
    var functions = IntArray(0)
    var maxWindowCount = 6
    var deviceUuid: String? = null
}

/**
 * One entry of BaseGranted.functions: a function's type and its state.
 */
class Function {
    var type = 0
    var state = 0
}

class BaseGranted : Message() {
    var identity: String? = null
    var name: String? = null
    var type = 0
    var protoVersion = 0
    var functions: Array<Function> = emptyArray()
}

class FlexibleMessage : Message() {
    var payload: String? = null
}

class FullScreenMessage : Message() {
    var fullScreen = false
}

class WindowCount : Message() {
    var numOfWindows = 0
}

class ActiveState : Message() {
    var activated = 0
}

class LockState : Message() {
    /** 1 = locked. */
    var windowsLocked = 0
}

class LockModeChangeMessage : Message() {
    var lockMode = false
}

class UndefinedMessage : Message() {
    var message: String? = null
}
