/*
 * Actions passed as the sole argument of CmdPostVideoRecorderAction.
 */
package com.renvivex.sdk.internal.command.recorder;

public enum VideoRecorderAction {
    GET_VR_IP,
    START_RECORDER,
    PAUSE_RECORDER,
    FINISH_RECORDER,
    CLOSE_VR,
    LOCK_VR,
    UNLOCK_VR,
    VR_STATE,
    WAKEUP_VR
}
