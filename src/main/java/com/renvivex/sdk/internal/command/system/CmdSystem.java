/*
 * Mirrors the pooled module command, except that typed() also receives a caller-supplied value,
 * and the one-argument obtain forwards null for it. A null from acquire() means the pool had
 * nothing to hand out, so a new CmdSystem is allocated before typing.
 */
package com.renvivex.sdk.internal.command.system;

import com.renvivex.sdk.internal.command.SDKCommand;
import com.renvivex.sdk.util.pool.ObjectPools;
import com.renvivex.sdk.util.pool.Pool;

/**
 * A command named by its type; instances come from a pool and return to it once sent.
 */
public class CmdSystem extends SDKCommand {
    private static final Pool<CmdSystem> POOL = ObjectPools.create();

    public static CmdSystem obtain(SDKSystemType type) {
        return obtain(type, null);
    }

    public static CmdSystem obtain(SDKSystemType type, Object value) {
        CmdSystem command = POOL.acquire();
        return (CmdSystem) (command != null ? command : new CmdSystem()).typed(type, value);
    }

    @Override
    public void recycle() {
        POOL.recycle(this);
    }
}
