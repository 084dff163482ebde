/*
 * Bare SDKCommand subclass with no fields or arguments, only a distinct class.
 */
package com.renvivex.sdk.internal.command.lock;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdIsChildLockLockable extends SDKCommand {
}
