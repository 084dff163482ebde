/*
 * Either built with no arguments or with an int id as the single superclass argument.
 */
package com.renvivex.sdk.internal.command.system;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdRemovePowerControlTask extends SDKCommand {
    public CmdRemovePowerControlTask() {
    }

    public CmdRemovePowerControlTask(int id) {
        super(id);
    }
}
