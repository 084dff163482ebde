/*
 * Passes the int task id as the single superclass argument.
 */
package com.renvivex.sdk.internal.command.system;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdGetPowerControlTask extends SDKCommand {
    public CmdGetPowerControlTask(int id) {
        super(id);
    }
}
