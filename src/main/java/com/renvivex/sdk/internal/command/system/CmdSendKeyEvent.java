/*
 * Passes null first, then the int key code under the label "keyCode".
 */
package com.renvivex.sdk.internal.command.system;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdSendKeyEvent extends SDKCommand {
    public CmdSendKeyEvent(int keyCode) {
        super(null, "keyCode", keyCode);
    }
}
