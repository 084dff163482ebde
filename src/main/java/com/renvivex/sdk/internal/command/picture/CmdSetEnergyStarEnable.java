/*
 * One boolean under the label "result", with null as the leading superclass argument.
 */
package com.renvivex.sdk.internal.command.picture;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdSetEnergyStarEnable extends SDKCommand {
    public CmdSetEnergyStarEnable(boolean enable) {
        super(null, "result", enable);
    }
}
