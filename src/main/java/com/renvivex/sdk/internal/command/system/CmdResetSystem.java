/*
 * Passes null first, then the force flag under the label "force".
 */
package com.renvivex.sdk.internal.command.system;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdResetSystem extends SDKCommand {
    public CmdResetSystem(boolean force) {
        super(null, "force", force);
    }
}
