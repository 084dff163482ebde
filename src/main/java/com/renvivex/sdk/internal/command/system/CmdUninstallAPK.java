/*
 * Passes null first, then the path string under the label "path".
 */
package com.renvivex.sdk.internal.command.system;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdUninstallAPK extends SDKCommand {
    public CmdUninstallAPK(String path) {
        super(null, "path", path);
    }
}
