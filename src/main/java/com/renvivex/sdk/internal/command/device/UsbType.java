/*
 * Eight port constants, passed as the leading argument of CmdGetUsbSource and CmdSetUsbSource.
 */
package com.renvivex.sdk.internal.command.device;

public enum UsbType {
    FRONT,
    LEFT,
    RIGHT,
    SIDE,
    FUNCTION_1,
    FUNCTION_2,
    MIC,
    WIFI
}
