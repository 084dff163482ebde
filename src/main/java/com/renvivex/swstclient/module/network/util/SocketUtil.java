/*
 * Sends byte ranges over the video or audio channel of the network service, wrapping each range in
 * a DataPacket taken from the MemoryTrimmer pool. sendSpsPps calls sendPacketSimple,
 * sendPacketSimple calls sendPacket, and sendPacket picks the channel from the reliability flag.
 * findFreePort is a separate helper that asks the system for a free port.
 */
package com.renvivex.swstclient.module.network.util;

import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.base.util.HashUtils;

import app.AppHolder;

import obvara.connection.DataPacket;

import io.netty.channel.ChannelFutureListener;

import memory.MemoryTrimmer;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Socket工具类
 *
 */
public class SocketUtil {

    /**
     * 缺省端口
     */
    private static int DEFAULT_PORT = 11314;
    /**
     * The four-byte start code, written as text so it can be found in the string that
     * HashUtils.bytesToString produces.
     */
    private static final String START_CODE = "00000001";

    /**
     * 查找可用的socket端口
     *
     * @return 可用的端口号
     */
    public static int findFreePort() {
        ServerSocket socket = null;
        try {
            // Port 0 lets the system pick any unused port. The socket is closed in finally, so the
            // port is known to be free only at the moment it is read.
            socket = new ServerSocket(0);
            return socket.getLocalPort();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when opening the socket threw. This fallback port is returned without
        // checking that it is free.
        return DEFAULT_PORT;
    }

    /**
     * 发送SPS/PPS
     *
     * @param tag    log tag
     * @param buffer 发送的内容
     * @param size   发送的大小
     */
    public static void sendSpsPps(String tag, byte[] buffer, int size) {
        // Only the first size bytes are used. A size larger than buffer.length makes arraycopy
        // throw.
        byte[] data = new byte[size];
        System.arraycopy(buffer, 0, data, 0, size);
        String hexStr = HashUtils.bytesToString(data);
        // lastIndexOf finds the final start code, so the SPS is everything before it and the PPS
        // is the rest, start code included. Example: for the text 00000001AA00000001BB the index
        // is 10, which gives 00000001AA and 00000001BB. With no start code the index is -1 and
        // substring throws.
        int index = hexStr.lastIndexOf(START_CODE);
        String sps = hexStr.substring(0, index);
        String pps = hexStr.substring(index);
        byte[] spsBuffer = HashUtils.stringToBytes(sps);
        byte[] ppsBuffer = HashUtils.stringToBytes(pps);
        sendPacketSimple(0, spsBuffer, spsBuffer.length, true);
        sendPacketSimple(0, ppsBuffer, ppsBuffer.length, true);
        Logger.info(tag, "send sps & pps package: " + spsBuffer.length + ", " + ppsBuffer.length);
    }

    /**
     * 详细发包
     *
     * @param offset       发送的内容偏移
     * @param buffer       内容
     * @param size         发送大小
     * @param listener     发送监听
     * @param needReliable 是否需要确保发送成功
     */
    public static void sendPacket(int offset, byte[] buffer, int size, ChannelFutureListener listener, boolean needReliable) {
        // The packet is borrowed from the MemoryTrimmer pool; offset and length mark which slice
        // of buffer the channel sends.
        DataPacket item = MemoryTrimmer.obtain();
        item.setLength(size);
        item.setOffset(offset);
        item.setPayload(buffer);
        // needReliable true writes to the video channel and false to the audio channel. The
        // listener may be null, which is what sendPacketSimple passes.
        if (needReliable) {
            AppHolder.getNetworkService().getVideoChannel().write(item, listener);
        } else {
            AppHolder.getNetworkService().getAudioChannel().write(item, listener);
        }
    }

    /**
     * 简单发包
     *
     * @param offset       发送的内容偏移
     * @param buffer       内容
     * @param size         发送大小
     * @param needReliable 是否需要确保发送成功
     */
    public static void sendPacketSimple(int offset, byte[] buffer, int size, boolean needReliable) {
        sendPacket(offset, buffer, size, null, needReliable);
    }
}
