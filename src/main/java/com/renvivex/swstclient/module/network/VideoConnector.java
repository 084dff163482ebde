/*
 * Manages the TCP stream channel used for camera and screen projection video. It connects to the
 * control connection's host on a given port and encodes outgoing DataPackets through a
 * ScreenProjectionEncoder. configure() starts an asynchronous connect, and its result passes
 * through onConnectComplete and onConnectResult. These record the channel and port on success,
 * tear everything down on failure, and post connect events by type (0 camera, 1 and 2 screen
 * projection). write() numbers each packet, adds its bytes to a running total and offers both to
 * CtcpSendThrottle before writing. disconnect() resets the counters, the throttle and all Netty
 * objects, so the next configure() rebuilds them.
 */
package com.renvivex.swstclient.module.network;

import android.text.TextUtils;
import android.util.Log;

import app.AppHolder;

import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.CameraAction;
import com.renvivex.swstclient.module.base.component.action.ScreenProjectionAction;
import com.renvivex.swstclient.module.network.codec.ScreenProjectionEncoder;

import obvara.connection.DataPacket;
import obvara.connection.StreamChannel;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

public class VideoConnector implements StreamChannel {
    private static final String TAG = "VideoConnector";
    private static final int CONNECT_TIMEOUT_MS = 10000;

    private ChannelFuture connectFuture;
    private Channel channel;
    private Bootstrap bootstrap;
    private EventLoopGroup group;
    /**
     * Set only by a successful connect and cleared by disconnect(); reported by isOpen().
     */
    private boolean connected;
    private int serverPort;
    private ChannelFutureListener connectListener;
    /**
     * Index given to the next packet, counted from 0 since the last disconnect.
     */
    private int sentCount = 0;
    /**
     * Running total of packet capacities, passed to the throttle as sentBytes; cleared by
     * disconnect() and resetCtcpState().
     */
    private int sentBytes = 0;
    private boolean supportCtcp = false;

    private final CtcpSendThrottle ctcpSender = new CtcpSendThrottle();

    private ScreenProjectionEncoder encoder;

    /**
     * Type 3, used by reconnect(), matches no case, so a reconnect updates the connection state
     * but posts no event.
     */
    private void onConnectResult(int type, boolean success) {
        // here means connect success
        if (success) {
            Logger.info(TAG, "VideoClient connect success");
            connected = true;
            // when connected, hold this channel
            channel = connectFuture.channel();
        } else {
            Logger.info(TAG, "VideoClient connect failed");
            // disconnect() also clears serverPort, so reconnect() after a failed attempt returns
            // false.
            disconnect();
        }
        switch (type) {
            case 0:
                notifyCameraConnect(success);
                break;
            case 1:
            case 2:
                notifyScreenConnect(type, success);
                break;
        }
    }

    private void notifyCameraConnect(boolean success) {
        if (success) {
            EventBus.getInstance().post(new CameraAction("CameraLogic.action_connect_success"));
        } else {
            EventBus.getInstance().post(new CameraAction("CameraLogic.action_connect_failed"));
        }
    }

    private void notifyScreenConnect(int type, boolean success) {
        ScreenProjectionAction msg;
        if (success) {
            msg = new ScreenProjectionAction<>("ScreenProjectionLogic.action_connect_success");
        } else {
            msg = new ScreenProjectionAction<>("ScreenProjectionLogic.action_connect_failed");
        }
        msg.setType(type);
        EventBus.getInstance().post(msg);
    }

    private void onConnectComplete(int type, int port, ChannelFuture future) throws Exception {
        // serverPort is stored only after success, which keeps reconnect() from retrying a port
        // that never connected.
        onConnectResult(type, future.isSuccess());
        if (future.isSuccess()) {
            Logger.info(TAG, "connect video server port: " + port);
            serverPort = port;
        }
    }

    @Override
    public synchronized boolean isOpen() {
        return connected;
    }

    @Override
    public synchronized void configure(int port, int type, boolean supportCtcp) {
        Logger.info(TAG, "VideoClient connectToServer: " + port + ", " + type + " supportCtcp:" + supportCtcp);
        // An empty host is only logged, and the connect below is still attempted.
        if (TextUtils.isEmpty(AppHolder.getNetworkService().getControlConnection().getHost())) {
            Logger.error(TAG, "server ip is empty, abort connect");
        }
        this.supportCtcp = supportCtcp;
        // The bootstrap and encoder are reused across configure() calls until disconnect(), so the
        // encoder keeps the supportCtcp value from the first call after it, even though the field
        // is updated on every call.
        if (bootstrap == null) {
            group = new NioEventLoopGroup();
            encoder = new ScreenProjectionEncoder(this.supportCtcp);
            bootstrap = new Bootstrap();
            bootstrap.group(group)
                    .channel(NioSocketChannel.class)
                    .option(ChannelOption.TCP_NODELAY, Boolean.TRUE)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT_MS)
                    .handler(encoder);
        }
        connectFuture = bootstrap.connect(AppHolder.getNetworkService().getControlConnection().getHost(), port);
        // The listener is kept in a field so disconnect() can detach it before cancelling.
        connectListener = future -> onConnectComplete(type, port, future);
        connectFuture.addListener(connectListener);
    }

    @Override
    public boolean reconnect() {
        Logger.info(TAG, "video connector start reconnect serverPort: " + serverPort);
        // A port of 0 means no connect has succeeded since the last disconnect().
        if (serverPort == 0) {
            Logger.info(TAG, "server port is 0, abort reconnect");
            return false;
        }
        configure(serverPort, 3, supportCtcp);
        return true;
    }

    @Override
    public void write(final DataPacket packet, final ChannelFutureListener listener) {
        if (channel != null) {
            // Indices and totals advance even when the throttle skips the send, e.g. packets of
            // 1000 and 500 bytes reach it as (0, 1000, 1000) and then (1, 500, 1500).
            packet.setIndex(sentCount++);
            sentBytes += packet.getCapacity();
            ctcpSender.send(packet.getIndex(), packet.getCapacity(), sentBytes);
            try {
                if (listener == null) {
                    channel.writeAndFlush(packet);
                } else {
                    channel.writeAndFlush(packet).addListener(listener);
                }
            } catch (Exception e) {
                Logger.error(TAG, "catch exception when channel write\n" + Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public synchronized void disconnect() {
        Logger.info(TAG, "VideoClient disconnect");
        connected = false;
        sentCount = 0;
        sentBytes = 0;
        ctcpSender.reset();
        if (channel != null) {
            channel.close();
        }
        if (connectFuture != null) {
            // The listener is removed before cancelling, so cancelling does not run
            // onConnectComplete and post a failure event.
            connectFuture.removeListener(connectListener);
            connectFuture.cancel(true);
        }
        channel = null;
        connectFuture = null;
        if (group != null) {
            group.shutdownGracefully();
        }
        group = null;
        bootstrap = null;
        serverPort = 0;
    }

    /**
     * Milliseconds since the throttle was created or last reset.
     */
    public int getCtcpElapsed() {
        return ctcpSender.elapsedMillis();
    }

    public void markCtcpReady() {
        ctcpSender.markReady();
    }

    /**
     * Clears the throttle and the byte total but not sentCount, so packet indices keep counting
     * up.
     */
    public void resetCtcpState() {
        ctcpSender.reset();
        sentBytes = 0;
    }
}
