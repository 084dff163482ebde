/*
 * Exposes the DataPacket pool kept by MemoryTrimmer through IPayloadDataPool, registered under a
 * router path. Packets come from obtainPayload and go back through addPayload for reuse. clear
 * empties the pool, and init does nothing.
 */
package com.renvivex.swstclient.module.network.helper;

import android.content.Context;

import obvara.connection.DataPacket;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvivex.swstclient.module.base.api.network.IPayloadDataPool;

import memory.MemoryTrimmer;

/**
 * 获取PayloadDataPool
 *
 */
@Route(path = "/network/payloadDataPoolHelper")
public class PayloadDataPoolHelper implements IPayloadDataPool {

    @Override
    public void addPayload(DataPacket payload) {
        MemoryTrimmer.recycle(payload);
    }

    @Override
    public DataPacket obtainPayload() {
        return MemoryTrimmer.obtain();
    }

    @Override
    public void clear() {
        MemoryTrimmer.clear();
    }

    @Override
    public void init(Context context) {
    }
}
