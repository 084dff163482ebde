/*
 * The empty constructor passes nothing; the other passes null, then "path" with the string.
 */
package com.renvivex.sdk.internal.command.system;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdUpgradeMcu extends SDKCommand {
    public CmdUpgradeMcu() {
    }

    public CmdUpgradeMcu(String path) {
        super(null, "path", path);
    }
}
