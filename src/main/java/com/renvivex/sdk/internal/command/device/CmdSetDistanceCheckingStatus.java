/*
 * One boolean under the label "result", with null as the leading superclass argument.
 */
package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdSetDistanceCheckingStatus extends SDKCommand {
    public CmdSetDistanceCheckingStatus(boolean enable) {
        super(null, "result", enable);
    }
}
