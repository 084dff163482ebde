/*
 * Passes null first, then the command string under the label "command".
 */
package com.renvivex.sdk.internal.command.system;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdExecShellCommandAsUser extends SDKCommand {
    public CmdExecShellCommandAsUser(String command) {
        super(null, "command", command);
    }
}
