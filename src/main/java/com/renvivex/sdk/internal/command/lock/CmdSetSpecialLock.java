/*
 * The SpecialLockType leads instead of null, followed by enable labelled "result" and persist
 * labelled "persist".
 */
package com.renvivex.sdk.internal.command.lock;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdSetSpecialLock extends SDKCommand {
    public CmdSetSpecialLock(SpecialLockType type, boolean enable, boolean persist) {
        super(type, "result", enable, "persist", persist);
    }
}
