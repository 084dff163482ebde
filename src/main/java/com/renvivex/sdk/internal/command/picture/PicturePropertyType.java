/*
 * Picks which numeric setting CmdGetPictureProperty reads by type alone, and which
 * CmdSetPictureProperty pairs with a single int value.
 */
package com.renvivex.sdk.internal.command.picture;

public enum PicturePropertyType {
    BRIGHTNESS,
    CONTRAST,
    HUE,
    SHARPNESS,
    BACK_LIGHT,
    RED_GAIN,
    GREEN_GAIN,
    BLUE_GAIN,
    RED_OFFSET,
    GREEN_OFFSET,
    BLUE_OFFSET,
    GAMMA_MODE,
    GAMMA_VALUE,
    PICTURE_CLOCK,
    PICTURE_PHASE,
    PICTURE_HORIZON,
    PICTURE_VERTICAL,
    H_RESOLUTION_VALUE,
    V_RESOLUTION_VALUE,
    FREQUENCY_VALUE
}
