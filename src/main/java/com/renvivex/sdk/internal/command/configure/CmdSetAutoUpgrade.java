/*
 * Sent as SetAutoUpgrade with no key, the flag under result.
 */
package com.renvivex.sdk.internal.command.configure;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdSetAutoUpgrade extends SDKCommand {
    public CmdSetAutoUpgrade(boolean enable) {
        super(null, "result", enable);
    }
}
