package com.renvivex.swstclient.module.base.api;

import com.renvivex.swstclient.module.base.serviceloader.IServiceInterface;

import io.netty.channel.ChannelFutureListener;

public interface ISocketHelper extends IServiceInterface {
    /**
     * 根据EasiAir MajorId , MinorId发送消息.
     * @param data CTCP message
     */
    public void sendBytes(int majorId, byte[] data, int minorId, boolean isPayload);

    /**
     * 根据EasiAir MajorId , MinorId发送消息.
     * @param data CTCP message
     */
    public void sendBytesWithListener(int majorId, byte[] data, int minorId,
                                      final ChannelFutureListener listener, boolean isPayload);

    /**
     * 获取socket连接状态.
     *
     * @return Connection state
     */
    public int getConnectionState();

    /**
     * Unlike sendBytes, this targets a host by session id and takes no major id or payload flag.
     */
    public void sendToHost(String sessionId, byte[] data, int minorId);
}
