/*
 * Passes null first, then the ISDKPictureHelper.SDKSolution under the shared label "result",
 * matching the picture-mode setter.
 */
package com.renvivex.sdk.internal.command.picture;

import com.renvivex.sdk.internal.command.SDKCommand;
import com.renvivex.sdk.interfaces.ISDKPictureHelper;

public class CmdSetSolution extends SDKCommand {
    public CmdSetSolution(ISDKPictureHelper.SDKSolution solution) {
        super(null, "result", solution);
    }
}
