/*
 * Passes null first, then enable labelled "result" and a second flag labelled "instant".
 */
package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdSetIRLockStatus extends SDKCommand {
    public CmdSetIRLockStatus(boolean enable, boolean instant) {
        super(null, "result", enable, "instant", instant);
    }
}
