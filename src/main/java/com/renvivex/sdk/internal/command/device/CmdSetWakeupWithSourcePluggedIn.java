/*
 * One boolean under the label "result", with null as the leading superclass argument.
 */
package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdSetWakeupWithSourcePluggedIn extends SDKCommand {
    public CmdSetWakeupWithSourcePluggedIn(boolean enable) {
        super(null, "result", enable);
    }
}
