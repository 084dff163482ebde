/*
 * Passes the PicturePropertyType as the single superclass argument.
 */
package com.renvivex.sdk.internal.command.picture;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdGetPictureProperty extends SDKCommand {
    public CmdGetPictureProperty(PicturePropertyType type) {
        super(type);
    }
}
