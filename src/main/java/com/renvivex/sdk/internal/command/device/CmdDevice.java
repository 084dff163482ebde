/*
 * Device commands take the type's enum name as their name and put the value under result, so one
 * class serves every device type.
 */
package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.SDKCommand;
import com.renvivex.sdk.util.pool.ObjectPools;
import com.renvivex.sdk.util.pool.Pool;

/**
 * A command named by its type; instances come from a pool and return to it once sent.
 */
public class CmdDevice extends SDKCommand {
    private static final Pool<CmdDevice> POOL = ObjectPools.create();

    public static CmdDevice obtain(SDKDeviceType type, Object value) {
        CmdDevice command = POOL.acquire();
        // When acquire gives null a new command is made; typed names it and sets its value either
        // way.
        return (CmdDevice) (command != null ? command : new CmdDevice()).typed(type, value);
    }

    @Override
    public void recycle() {
        POOL.recycle(this);
    }
}
