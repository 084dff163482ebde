/*
 * Sends control messages over UDP and routes replies the same way as the TCP link. The datagram
 * channel is built on the first send and kept until disconnect; its encoder takes the destination
 * from the control connection at build time. All three methods are synchronized, so building,
 * priority changes and teardown never interleave.
 */
package com.renvivex.swstclient.module.network;

import com.renvivex.log.loglib.Logger;
import com.renvivex.obvara.protocol.Message;
import com.renvivex.obvara.protocol.UdpMessageWrapper;
import com.renvivex.obvara.protocol.codec.UdpMessageDecoder;
import com.renvivex.obvara.protocol.codec.UdpMessageEncoder;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramChannel;
import io.netty.channel.socket.nio.NioDatagramChannel;

import obvara.connection.ControlChannel;
import obvara.connection.ObvaRaConnection;

/**
 * Control messages as datagrams to the receiver's control address (host and port of the control
 * connection); answers go the same way as those of the control connection. The priority is the
 * datagrams' IP type-of-service byte.
 */
class UdpControlChannel implements ControlChannel {
    private static final String TAG = "UdpControlChannel";

    private final ObvaRaConnection connection;
    private EventLoopGroup group;
    private Channel channel;
    /**
     * IP type-of-service value, kept so a channel built later starts with it.
     */
    private int priority;

    UdpControlChannel(ObvaRaConnection connection) {
        this.connection = connection;
    }

    @Override
    public synchronized void send(Message msg) {
        // The first send after construction or after disconnect builds the channel and a
        // one-thread event loop.
        if (channel == null) {
            group = new NioEventLoopGroup(1);
            // bind(0) takes any free local port, and syncUninterruptibly blocks the sending thread
            // until the bind completes.
            channel = new Bootstrap().group(group).channel(NioDatagramChannel.class)
                    .option(ChannelOption.IP_TOS, priority)
                    .handler(new ChannelInitializer<DatagramChannel>() {
                        @Override
                        protected void initChannel(DatagramChannel ch) {
                            // Host and port are read once, when this channel is built. If the
                            // control connection later connects elsewhere, the new address is used
                            // only after disconnect and a new send.
                            ch.pipeline().addLast(new UdpMessageDecoder(),
                                    new UdpMessageEncoder(connection.getHost(), connection.getPort(), false),
                                    new SimpleChannelInboundHandler<UdpMessageWrapper>() {
                                        @Override
                                        protected void channelRead0(ChannelHandlerContext ctx, UdpMessageWrapper w) {
                                            // Reuses the control connection's routing, so a reply
                                            // looks the same to listeners whichever link carried
                                            // it.
                                            ControlConnection.dispatch(w.getMessage());
                                        }
                                    });
                        }
                    }).bind(0).syncUninterruptibly().channel();
            Logger.info(TAG, "udp control to " + connection.getHost() + ":" + connection.getPort());
        }
        channel.writeAndFlush(msg);
    }

    @Override
    public synchronized void setPriority(int priority) {
        this.priority = priority;
        if (channel != null) {
            // Applied to the open socket too, so the next datagram already carries the new value.
            channel.config().setOption(ChannelOption.IP_TOS, priority);
        }
    }

    @Override
    public synchronized void disconnect() {
        if (channel != null) {
            channel.close();
            group.shutdownGracefully();
        }
        // Cleared even when nothing was open, so disconnect can be called twice and the next send
        // rebuilds.
        channel = null;
        group = null;
    }
}
