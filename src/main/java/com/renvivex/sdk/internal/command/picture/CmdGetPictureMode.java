/*
 * Bare SDKCommand subclass with no fields or arguments, only a distinct class.
 */
package com.renvivex.sdk.internal.command.picture;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdGetPictureMode extends SDKCommand {
}
