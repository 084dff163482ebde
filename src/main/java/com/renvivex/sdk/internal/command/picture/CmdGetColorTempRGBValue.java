/*
 * Command whose only payload is an ISDKPictureHelper.SDKColorTemp, passed as the single superclass
 * argument with no label.
 */
package com.renvivex.sdk.internal.command.picture;

import com.renvivex.sdk.internal.command.SDKCommand;
import com.renvivex.sdk.interfaces.ISDKPictureHelper;

public class CmdGetColorTempRGBValue extends SDKCommand {
    public CmdGetColorTempRGBValue(ISDKPictureHelper.SDKColorTemp temp) {
        super(temp);
    }
}
