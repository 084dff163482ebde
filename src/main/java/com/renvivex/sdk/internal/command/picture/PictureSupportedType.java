/*
 * Type argument for CmdGetSupported, used alone or joined with a source.
 */
package com.renvivex.sdk.internal.command.picture;

public enum PictureSupportedType {
    BRIGHTNESS,
    CONTRAST,
    HUE,
    SHARPNESS,
    COLOR_TEMP,
    PICTURE_MODE,
    VGA_ADJUST,
    SOLUTION_16X9,
    SOLUTION_4X3,
    SOLUTION_P2P
}
