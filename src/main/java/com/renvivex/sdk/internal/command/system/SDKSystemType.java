/*
 * Types accepted by CmdSystem.obtain, optionally paired with a value.
 */
package com.renvivex.sdk.internal.command.system;

public enum SDKSystemType {
    SET_UNKNOWN_SOURCE_STATUS,
    GET_UNKNOWN_SOURCE_STATUS,
    HARDWARE_TEST
}
