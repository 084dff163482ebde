/*
 * The empty constructor passes nothing; the other passes null and then the string labelled "path".
 */
package com.renvivex.sdk.internal.command.system;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdUpgradeSmartHubMcu extends SDKCommand {
    public CmdUpgradeSmartHubMcu() {
    }

    public CmdUpgradeSmartHubMcu(String path) {
        super(null, "path", path);
    }
}
