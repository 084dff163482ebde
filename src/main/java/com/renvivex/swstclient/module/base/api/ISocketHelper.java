package com.renvivex.swstclient.module.base.api;

import com.renvivex.swstclient.module.base.serviceloader.IServiceInterface;

import io.netty.channel.ChannelFutureListener;

public interface ISocketHelper extends IServiceInterface {
    /**
     * 发送buffer中从offset起的length字节.
     * @param needReliable 是否需要确保发送成功
     */
    public void sendBytes(int offset, byte[] buffer, int length, boolean needReliable);

    /**
     * 发送buffer中从offset起的length字节.
     * @param needReliable 是否需要确保发送成功
     */
    public void sendBytesWithListener(int offset, byte[] buffer, int length,
                                      final ChannelFutureListener listener, boolean needReliable);

    /**
     * 查找可用的socket端口.
     *
     * @return 可用的端口号
     */
    public int findFreePort();

    /**
     * Sends the SPS and PPS held in the first size bytes of buffer; tag is the log tag.
     */
    public void sendSpsPps(String tag, byte[] buffer, int size);
}
