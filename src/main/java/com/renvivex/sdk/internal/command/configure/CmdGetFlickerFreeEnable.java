/*
 * Sent as GetFlickerFreeEnable, with no key and no parameters.
 */
package com.renvivex.sdk.internal.command.configure;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdGetFlickerFreeEnable extends SDKCommand {
}
