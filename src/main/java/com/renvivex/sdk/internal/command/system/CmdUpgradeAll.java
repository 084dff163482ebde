/*
 * Argument-free command type; its implicit constructor calls SDKCommand's no-argument constructor.
 */
package com.renvivex.sdk.internal.command.system;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdUpgradeAll extends SDKCommand {
}
