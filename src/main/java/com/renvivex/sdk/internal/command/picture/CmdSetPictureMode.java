/*
 * Passes null first, then the ISDKPictureHelper.SDKPictureMode under the shared label "result", as
 * the colour-temperature setter does.
 */
package com.renvivex.sdk.internal.command.picture;

import com.renvivex.sdk.internal.command.SDKCommand;
import com.renvivex.sdk.interfaces.ISDKPictureHelper;

public class CmdSetPictureMode extends SDKCommand {
    public CmdSetPictureMode(ISDKPictureHelper.SDKPictureMode mode) {
        super(null, "result", mode);
    }
}
