/*
 * A command class that adds no fields or methods to SDKCommand.
 */
package com.renvivex.sdk.internal.command.touch;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdGetTouchStatus extends SDKCommand {
}
