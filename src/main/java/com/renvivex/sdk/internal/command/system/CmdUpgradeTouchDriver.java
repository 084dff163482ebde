/*
 * Passes null first, then the int module number under the label "module".
 */
package com.renvivex.sdk.internal.command.system;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdUpgradeTouchDriver extends SDKCommand {
    public CmdUpgradeTouchDriver(int module) {
        super(null, "module", module);
    }
}
