/*
 * Passes socket operations from ISocketHelper, registered under a router path, to the static
 * methods of SocketUtil. The needSecure flag given to either send method chooses the channel
 * inside SocketUtil: true writes to the video channel and false to the audio channel. findFreePort
 * asks the system for an unused port. sendSpsPps splits a buffer at its last start code and sends
 * both halves on the video channel.
 */
package com.renvivex.swstclient.module.network.helper;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvivex.swstclient.module.base.api.ISocketHelper;
import com.renvivex.swstclient.module.network.util.SocketUtil;

import io.netty.channel.ChannelFutureListener;

/**
 * Socket发送辅助类
 *
 */
@Route(path = "/network/socketHelper")
public class SocketHelper implements ISocketHelper {

    @Override
    public void sendBytes(int offset, byte[] buffer, int length, boolean needSecure) {
        SocketUtil.sendPacketSimple(offset, buffer, length, needSecure);
    }

    @Override
    public void sendBytesWithListener(int offset, byte[] buffer, int length, ChannelFutureListener listener, boolean needSecure) {
        SocketUtil.sendPacket(offset, buffer, length, listener, needSecure);
    }

    @Override
    public int findFreePort() {
        return SocketUtil.findFreePort();
    }

    @Override
    public void sendSpsPps(String tag, byte[] buffer, int size) {
        SocketUtil.sendSpsPps(tag, buffer, size);
    }

    @Override
    public void init(Context context) {
    }

}
