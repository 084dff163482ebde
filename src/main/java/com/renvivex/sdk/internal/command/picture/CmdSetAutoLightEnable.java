/*
 * Passes null first, then the single enable flag under the label "result".
 */
package com.renvivex.sdk.internal.command.picture;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdSetAutoLightEnable extends SDKCommand {
    public CmdSetAutoLightEnable(boolean enable) {
        super(null, "result", enable);
    }
}
