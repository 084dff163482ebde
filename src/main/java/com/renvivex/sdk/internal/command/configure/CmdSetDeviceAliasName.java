/*
 * Sent as SetDeviceAliasName with no key, the new name under result.
 */
package com.renvivex.sdk.internal.command.configure;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdSetDeviceAliasName extends SDKCommand {
    public CmdSetDeviceAliasName(String name) {
        super(null, "result", name);
    }
}
