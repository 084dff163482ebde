/*
 * Passes the VideoRecorderAction as the single superclass argument, with no labelled values.
 */
package com.renvivex.sdk.internal.command.recorder;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdPostVideoRecorderAction extends SDKCommand {
    public CmdPostVideoRecorderAction(VideoRecorderAction action) {
        super(action);
    }
}
