/*
 * Packs the three channel ints into a new array in red, green, blue order, labelled "result".
 */
package com.renvivex.sdk.internal.command.picture;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdSetColorTempRGBValue extends SDKCommand {
    public CmdSetColorTempRGBValue(int red, int green, int blue) {
        super(null, "result", new int[]{red, green, blue});
    }
}
