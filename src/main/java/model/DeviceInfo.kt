/*
 * Extends DeviceItem with a device type, a protocol version, a list of function states that starts
 * empty, and a touch flag.
 */
package model

import com.renvivex.obvara.protocol.connect.Function
import device.DeviceItem

/**
 * A client device as the receiver reports it (type 1 = phone, protoVersion 0x47) with its
 * function states.
 */
class DeviceInfo : DeviceItem() {
    var type = 0
    var protoVersion = 0
    var functions: MutableList<Function> = ArrayList()
    var isTouchEnabled = false
}
