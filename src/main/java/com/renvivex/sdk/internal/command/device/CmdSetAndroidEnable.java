/*
 * Passes null first, then two labelled flags: enable as "result" and instant as "instant".
 */
package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdSetAndroidEnable extends SDKCommand {
    public CmdSetAndroidEnable(boolean enable, boolean instant) {
        super(null, "result", enable, "instant", instant);
    }
}
