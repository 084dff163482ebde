/*
 * Passes null first, then the flag under the label "shake" instead of "result".
 */
package com.renvivex.sdk.internal.command.picture;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdShakeScreen extends SDKCommand {
    public CmdShakeScreen(boolean enable) {
        super(null, "shake", enable);
    }
}
