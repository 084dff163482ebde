/*
 * A command class with no members of its own, built entirely by SDKCommand's default constructor.
 */
package com.renvivex.sdk.internal.command.systeminfo;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdGetRtcStatus extends SDKCommand {
}
