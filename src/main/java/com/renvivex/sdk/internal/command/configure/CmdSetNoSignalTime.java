/*
 * Sent as SetNoSignalTime with no key, time under result.
 */
package com.renvivex.sdk.internal.command.configure;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdSetNoSignalTime extends SDKCommand {
    public CmdSetNoSignalTime(int time) {
        super(null, "result", time);
    }
}
