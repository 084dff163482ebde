/*
 * Sent as SetMachineSN with no key, sn under result.
 */
package com.renvivex.sdk.internal.command.configure;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdSetMachineSN extends SDKCommand {
    public CmdSetMachineSN(String sn) {
        super(null, "result", sn);
    }
}
