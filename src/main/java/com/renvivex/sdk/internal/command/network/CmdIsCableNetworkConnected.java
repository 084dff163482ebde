/*
 * Bare SDKCommand subclass with no fields or arguments, only a distinct class.
 */
package com.renvivex.sdk.internal.command.network;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdIsCableNetworkConnected extends SDKCommand {
}
