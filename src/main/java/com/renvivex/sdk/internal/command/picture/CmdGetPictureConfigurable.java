/*
 * Command whose only payload is an ISDKSourceHelper.SDKSourceItem, passed as the single superclass
 * argument with no label or value.
 */
package com.renvivex.sdk.internal.command.picture;

import com.renvivex.sdk.internal.command.SDKCommand;
import com.renvivex.sdk.interfaces.ISDKSourceHelper;

public class CmdGetPictureConfigurable extends SDKCommand {
    public CmdGetPictureConfigurable(ISDKSourceHelper.SDKSourceItem source) {
        super(source);
    }
}
