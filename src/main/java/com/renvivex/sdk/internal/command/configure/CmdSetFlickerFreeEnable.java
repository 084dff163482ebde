/*
 * Sent as SetFlickerFreeEnable with no key, the flag under result.
 */
package com.renvivex.sdk.internal.command.configure;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdSetFlickerFreeEnable extends SDKCommand {
    public CmdSetFlickerFreeEnable(boolean enable) {
        super(null, "result", enable);
    }
}
