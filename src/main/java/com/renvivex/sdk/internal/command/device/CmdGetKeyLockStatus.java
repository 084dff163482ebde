/*
 * Sent as GetKeyLockStatus, with no key and no parameters.
 */
package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdGetKeyLockStatus extends SDKCommand {
}
