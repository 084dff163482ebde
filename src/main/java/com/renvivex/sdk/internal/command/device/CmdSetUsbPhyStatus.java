/*
 * Passes null first, then the single enable flag under the label "result".
 */
package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdSetUsbPhyStatus extends SDKCommand {
    public CmdSetUsbPhyStatus(boolean enable) {
        super(null, "result", enable);
    }
}
