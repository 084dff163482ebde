/*
 * Passes null first, then enable labelled "result" and a mute flag labelled "mute".
 */
package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdSetKeyLockStatus extends SDKCommand {
    public CmdSetKeyLockStatus(boolean enable, boolean mute) {
        super(null, "result", enable, "mute", mute);
    }
}
