/*
 * One boolean under the label "result", with null as the leading superclass argument, like most
 * setters.
 */
package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdSetHdmiOutEncryptionEnabled extends SDKCommand {
    public CmdSetHdmiOutEncryptionEnabled(boolean enable) {
        super(null, "result", enable);
    }
}
