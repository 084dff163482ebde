/*
 * Command whose only payload is a SpecialLockType, passed as the single superclass argument.
 */
package com.renvivex.sdk.internal.command.lock;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdGetSpecialLock extends SDKCommand {
    public CmdGetSpecialLock(SpecialLockType type) {
        super(type);
    }
}
