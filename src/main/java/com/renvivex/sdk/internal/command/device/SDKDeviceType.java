/*
 * Enum holding a single constant, so values() yields one element.
 */
package com.renvivex.sdk.internal.command.device;

public enum SDKDeviceType {
    SET_LED_STATUS
}
