/*
 * Takes either the type alone or a string joining the type and source with a slash; for example
 * BRIGHTNESS with a null source becomes "BRIGHTNESS/null".
 */
package com.renvivex.sdk.internal.command.picture;

import com.renvivex.sdk.internal.command.SDKCommand;
import com.renvivex.sdk.interfaces.ISDKSourceHelper;

public class CmdGetSupported extends SDKCommand {
    public CmdGetSupported(PictureSupportedType type) {
        super(type);
    }

    public CmdGetSupported(PictureSupportedType type, ISDKSourceHelper.SDKSourceItem source) {
        super(type + "/" + source);
    }
}
