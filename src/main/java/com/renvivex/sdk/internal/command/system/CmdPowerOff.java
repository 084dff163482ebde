/*
 * Passes null first, then the int delay under the label "delay".
 */
package com.renvivex.sdk.internal.command.system;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdPowerOff extends SDKCommand {
    public CmdPowerOff(int delay) {
        super(null, "delay", delay);
    }
}
