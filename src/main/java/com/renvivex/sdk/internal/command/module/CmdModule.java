/*
 * obtain() reuses whatever the shared static pool's acquire() returns, treating null as an empty
 * pool and allocating a new CmdModule instead, then applies typed() with the given SDKModuleType
 * and a null value. The cast requires typed() to return the same CmdModule instance, and recycle()
 * passes this object straight back to the pool.
 */
package com.renvivex.sdk.internal.command.module;

import com.renvivex.sdk.internal.command.SDKCommand;
import com.renvivex.sdk.util.pool.ObjectPools;
import com.renvivex.sdk.util.pool.Pool;

/**
 * A command named by its type; instances come from a pool and return to it once sent.
 */
public class CmdModule extends SDKCommand {
    private static final Pool<CmdModule> POOL = ObjectPools.create();

    public static CmdModule obtain(SDKModuleType type) {
        CmdModule command = POOL.acquire();
        return (CmdModule) (command != null ? command : new CmdModule()).typed(type, null);
    }

    @Override
    public void recycle() {
        POOL.recycle(this);
    }
}
