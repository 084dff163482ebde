/*
 * Opens an asynchronous Netty TCP connection to a remote desktop host and passes inbound bytes
 * through a LengthFieldFrameDecoder, which is given the RemoteMessageListener. setListener() has
 * to come before connect(), because connect() hands the current listener to the new decoder. The
 * connect outcome is posted on the EventBus: success sends a start request carrying the local
 * ip:port, and failure sends a stop request. disconnect() cancels a pending connect, closes the
 * channel, detaches the listener and shuts down the event loop group.
 */
package com.renvivex.swstclient.module.network;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ActionMessage;
import com.renvivex.swstclient.module.network.codec.LengthFieldFrameDecoder;

import obvara.connection.DeviceCallback;
import obvara.connection.RemoteMessageListener;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetSocketAddress;

public class RemoteDesktopConnector implements DeviceCallback {

    private static final String TAG = "RemoteDesktopConnector";
    private static final int CONNECT_TIMEOUT_MS = 8000;
    /**
     * 3 * 1024 * 1024 = 3145728 bytes, the largest frame the decoder is configured for.
     */
    private static final int MAX_FRAME_LENGTH = 3 * 1024 * 1024;
    private static final int LENGTH_FIELD_OFFSET = 0;
    private static final int LENGTH_FIELD_LENGTH = 4;
    /**
     * These constants go to LengthFieldFrameDecoder in constructor order with the trailing 0,
     * describing a 4-byte length field at the start of each frame.
     */
    private static final int LENGTH_ADJUSTMENT = 4;

    private LengthFieldFrameDecoder frameDecoder;
    private EventLoopGroup group;
    private Channel channel;
    private Bootstrap bootstrap;
    private ChannelFuture connectFuture;
    private RemoteMessageListener listener;

    /**
     * Runs when the connect future completes, whether it succeeds, fails, times out after
     * CONNECT_TIMEOUT_MS or is cancelled while still attached.
     */
    private ChannelFutureListener connectListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture channelFuture) {
            if (channelFuture == null) {
                return;
            }
            if (channelFuture.isSuccess()) {
                channel = channelFuture.channel();
                InetSocketAddress listenAddress = (InetSocketAddress) channel.localAddress();
                String listenIp = listenAddress.getAddress().getHostAddress();
                int bindingPort = listenAddress.getPort();
                String infoMessage = listenIp + ":" + bindingPort;
                EventBus.getInstance().post(new ActionMessage<>(
                        "RemoteDesktopLogic.start_request", infoMessage));
            } else if (!channelFuture.isSuccess()) {
                EventBus.getInstance().post(new ActionMessage<>(
                        "RemoteDesktopLogic.stop_request"));
            }
        }
    };

    @Override
    public void setListener(RemoteMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void connect(String ip, int port) {
        // A port of -1 or an empty ip returns without touching any state or posting an event.
        if (port == -1 || TextUtils.isEmpty(ip)) {
            return;
        }
        Logger.info(TAG, "remote connectToServer: " + port);
        // A fresh decoder is built on every connect so that it picks up the current listener.
        frameDecoder = new LengthFieldFrameDecoder(MAX_FRAME_LENGTH,
                LENGTH_FIELD_OFFSET, LENGTH_FIELD_LENGTH, LENGTH_ADJUSTMENT, 0);
        frameDecoder.setListener(listener);
        group = new NioEventLoopGroup();
        bootstrap = new Bootstrap();
        bootstrap.group(group).channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, Boolean.TRUE)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, CONNECT_TIMEOUT_MS)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(@NonNull SocketChannel socketChannel) throws Exception {
                        // The field is read when the channel is initialized, so it yields the
                        // decoder built by this connect() call.
                        socketChannel.pipeline().addLast(getFrameDecoder());
                    }
                });
        // Non-blocking; the result arrives only through connectListener.
        connectFuture = bootstrap.connect(ip, port);
        connectFuture.addListener(connectListener);
    }

    private LengthFieldFrameDecoder getFrameDecoder() {
        return frameDecoder;
    }

    @Override
    public synchronized void disconnect() {
        Logger.info(TAG, "remote client disconnect");
        if (connectFuture != null) {
            // The listener is removed before cancelling so that cancelling does not post a stop
            // request.
            connectFuture.removeListener(connectListener);
            connectFuture.cancel(true);
        }
        if (channel != null) {
            channel.close();
        }
        if (frameDecoder != null) {
            // Detaching the listener keeps frames that arrive late from reaching it after
            // disconnect.
            frameDecoder.setListener(null);
        }
        // All connection objects are cleared so the next connect() builds them anew.
        channel = null;
        connectFuture = null;
        if (group != null) {
            group.shutdownGracefully();
        }
        group = null;
        bootstrap = null;
    }
}
