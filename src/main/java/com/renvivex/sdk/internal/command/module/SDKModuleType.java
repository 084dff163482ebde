/*
 * The two constants accepted by CmdModule.obtain and applied through typed().
 */
package com.renvivex.sdk.internal.command.module;

public enum SDKModuleType {
    START_PC,
    STOP_PC
}
