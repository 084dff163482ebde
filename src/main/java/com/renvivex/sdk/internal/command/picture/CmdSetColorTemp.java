/*
 * Passes null first, then the ISDKPictureHelper.SDKColorTemp under the shared label "result".
 */
package com.renvivex.sdk.internal.command.picture;

import com.renvivex.sdk.internal.command.SDKCommand;
import com.renvivex.sdk.interfaces.ISDKPictureHelper;

public class CmdSetColorTemp extends SDKCommand {
    public CmdSetColorTemp(ISDKPictureHelper.SDKColorTemp temp) {
        super(null, "result", temp);
    }
}
