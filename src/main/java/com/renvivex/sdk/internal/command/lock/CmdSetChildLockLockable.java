/*
 * Passes null first, then the single enable flag under the label "result".
 */
package com.renvivex.sdk.internal.command.lock;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdSetChildLockLockable extends SDKCommand {
    public CmdSetChildLockLockable(boolean enable) {
        super(null, "result", enable);
    }
}
