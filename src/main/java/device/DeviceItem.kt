/*
 * Open so subclasses can extend it; both fields start null.
 */
package device

/**
 * A device in the receiver's device list, known by its identity.
 */
open class DeviceItem {
    var identity: String? = null
    var name: String? = null
}
