/*
 * Passes null first, then the single enable flag under the label "result".
 */
package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdSetDVIEnable extends SDKCommand {
    public CmdSetDVIEnable(boolean enable) {
        super(null, "result", enable);
    }
}
