/*
 * Command whose only payload is a NormalLockType, passed as the single superclass argument.
 */
package com.renvivex.sdk.internal.command.lock;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdGetNormalLock extends SDKCommand {
    public CmdGetNormalLock(NormalLockType type) {
        super(type);
    }
}
