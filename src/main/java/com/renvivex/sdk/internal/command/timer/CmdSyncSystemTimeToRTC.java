/*
 * A command class declaring no members, so SDKCommand's default constructor builds it.
 */
package com.renvivex.sdk.internal.command.timer;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdSyncSystemTimeToRTC extends SDKCommand {
}
