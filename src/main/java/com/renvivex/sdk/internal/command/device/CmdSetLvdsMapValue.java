/*
 * Passes null first, then the int value under the label "result".
 */
package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdSetLvdsMapValue extends SDKCommand {
    public CmdSetLvdsMapValue(int value) {
        super(null, "result", value);
    }
}
