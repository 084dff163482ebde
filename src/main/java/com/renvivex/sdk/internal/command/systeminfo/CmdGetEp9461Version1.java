/*
 * Carries no arguments, so only its class sets it apart from sibling commands.
 */
package com.renvivex.sdk.internal.command.systeminfo;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdGetEp9461Version1 extends SDKCommand {
}
