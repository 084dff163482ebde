/*
 * Lock selectors passed as the leading argument of the normal-lock get and set commands.
 */
package com.renvivex.sdk.internal.command.lock;

public enum NormalLockType {
    USB_LOCK,
    DEVICE_LOCK,
    CHILD_LOCK,
    KEY_PAD_LOCK
}
