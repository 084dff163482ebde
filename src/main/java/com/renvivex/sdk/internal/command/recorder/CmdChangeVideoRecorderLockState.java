/*
 * Passes null first, then the enable flag under the label "lock" rather than "result".
 */
package com.renvivex.sdk.internal.command.recorder;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdChangeVideoRecorderLockState extends SDKCommand {
    public CmdChangeVideoRecorderLockState(boolean enable) {
        super(null, "lock", enable);
    }
}
