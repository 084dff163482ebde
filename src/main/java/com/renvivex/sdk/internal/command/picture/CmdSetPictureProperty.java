/*
 * The PicturePropertyType leads instead of null, then the int value labelled "result".
 */
package com.renvivex.sdk.internal.command.picture;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdSetPictureProperty extends SDKCommand {
    public CmdSetPictureProperty(PicturePropertyType type, int value) {
        super(type, "result", value);
    }
}
