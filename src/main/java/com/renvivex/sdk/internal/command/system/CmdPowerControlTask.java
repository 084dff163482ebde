/*
 * Both forms label the SDKPowerControlTask "task"; the second puts an int id in the leading
 * position where the first passes null.
 */
package com.renvivex.sdk.internal.command.system;

import com.renvivex.sdk.internal.command.SDKCommand;
import com.renvivex.sdk.model.SDKPowerControlTask;

public class CmdPowerControlTask extends SDKCommand {
    public CmdPowerControlTask(SDKPowerControlTask task) {
        super(null, "task", task);
    }

    public CmdPowerControlTask(int id, SDKPowerControlTask task) {
        super(id, "task", task);
    }
}
