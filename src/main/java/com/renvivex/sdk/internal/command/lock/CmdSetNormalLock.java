/*
 * The NormalLockType leads instead of null, followed by enable labelled "result" and persist
 * labelled "persist".
 */
package com.renvivex.sdk.internal.command.lock;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdSetNormalLock extends SDKCommand {
    public CmdSetNormalLock(NormalLockType type, boolean enable, boolean persist) {
        super(type, "result", enable, "persist", persist);
    }
}
