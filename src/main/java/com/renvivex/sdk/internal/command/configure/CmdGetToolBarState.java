/*
 * Sent as GetToolBarState, with no key and no parameters.
 */
package com.renvivex.sdk.internal.command.configure;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdGetToolBarState extends SDKCommand {
}
