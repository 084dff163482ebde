/*
 * Downloads a byte stream from host:port over a Netty TCP connection into a Uri or file path. The
 * constructor creates a FileClientHandler, which opens the target right away. connect() then
 * blocks until the connection succeeds or fails and installs that handler as the only pipeline
 * stage. setListener() forwards transfer callbacks to the handler, and disconnect() closes the
 * channel and shuts down the event loop group.
 */
package com.renvivex.swstclient.module.network;

import com.renvivex.log.loglib.Logger;

import obvara.connection.SessionHandler;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetSocketAddress;

import transfer.TransferCallback;

public class FileClient implements SessionHandler {

    private static final String TAG = "FileClient";
    private EventLoopGroup group;
    private Channel channel;
    private String host;
    private int port;
    private FileClientHandler handler;

    /**
     * target is handed to FileClientHandler, which treats it as a Uri or else as a String path;
     * toString() in the log line throws on a null target.
     */
    FileClient(String host, int port, Object target, long total) {
        Logger.info(TAG, "FileClient host: " + host + " port: " + port + " uri: " + target.toString());
        this.host = host;
        this.port = port;
        handler = new FileClientHandler(target, total);
    }

    @Override
    public boolean connect() {
        // A new event loop group is created on every connect(); disconnect() is what shuts it
        // down.
        group = new NioEventLoopGroup();
        try {
            Bootstrap b = new Bootstrap();
            b.group(group);
            b.channel(NioSocketChannel.class);
            b.option(ChannelOption.SO_KEEPALIVE, Boolean.TRUE);
            b.handler(new ChannelInitializer<SocketChannel>() {
                @Override
                protected void initChannel(SocketChannel socketChannel) throws Exception {
                    // The handler created in the constructor is the one that receives the bytes,
                    // so callbacks added through setListener() apply to this channel.
                    socketChannel.pipeline().addLast(handler);
                }
            });

            // sync() blocks the calling thread until the connect finishes; a failure is thrown,
            // logged below and reported as false.
            ChannelFuture f = b.connect(host, port).sync();
            channel = f.channel();
            Logger.info("MARK_SHARE", "5. file client connected to server, local address: " + channel.localAddress().toString());
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "catch exception:" + e);
        }
        return false;
    }

    @Override
    public int getLocalPort() {
        // Before a successful connect(), or after a failed one, the port is reported as 0.
        if (channel != null) {
            InetSocketAddress address = (InetSocketAddress) channel.localAddress();
            return address.getPort();
        }
        return 0;
    }

    @Override
    public void setListener(TransferCallback listener) {
        handler.addCallback(listener);
    }

    @Override
    public void disconnect() {
        // Both fields are null-checked, so calling disconnect() before connect() does nothing.
        if (channel != null) {
            channel.close();
        }

        if (group != null) {
            group.shutdownGracefully();
        }
    }
}
