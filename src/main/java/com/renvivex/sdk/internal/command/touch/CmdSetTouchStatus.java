/*
 * Passes null, the key "result" and the on/off flag, in that order, up to SDKCommand's
 * constructor.
 */
package com.renvivex.sdk.internal.command.touch;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdSetTouchStatus extends SDKCommand {
    public CmdSetTouchStatus(boolean enable) {
        super(null, "result", enable);
    }
}
