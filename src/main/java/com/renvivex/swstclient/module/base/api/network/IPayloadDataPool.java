/*
 * Service interface for a pool of reusable DataPacket objects: obtainPayload takes one out,
 * addPayload puts it back for reuse, and clear empties the pool.
 */
package com.renvivex.swstclient.module.base.api.network;

import obvara.connection.DataPacket;

import com.renvivex.swstclient.module.base.serviceloader.IServiceInterface;

public interface IPayloadDataPool extends IServiceInterface {
    /**
     * 从PayloadPool中获取可以重复利用的对象.
     * 注意在得到内存后必须能够知道何时还回返回值
     *
     * @return 一个可用对象
     */
    public DataPacket obtainPayload();

    /**
     * 将用完了的对象还回到PayloadPool中
     * 使得此对象能够再次使用
     */
    public void addPayload(DataPacket msg);

    /**
     * 清除所有的数据
     */
    public void clear();

}
