/*
 * Keeps one Netty TCP link to the receiver and routes what arrives on it. connectTo tears down any
 * earlier link and builds a one-thread event loop with a pipeline that turns varint-framed
 * protobuf Packets into Message objects and back. It then tries to connect retryCount+1 times.
 * Inbound messages reach Handler, which hands them to dispatch for posting on the EventBus.
 * Callers write through the volatile channel field, which close, connectTo and Handler may clear
 * or replace.
 */
package com.renvivex.swstclient.module.network;

import com.renvivex.log.loglib.Logger;
import com.renvivex.obvara.protocol.Message;
import com.renvivex.obvara.protocol.codec.MessageDecoder;
import com.renvivex.obvara.protocol.codec.MessageEncoder;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;
import com.renvivex.swstclient.module.base.component.action.MouseControllerAction;
import com.renvivex.swstclient.module.base.component.action.ActionMessage;
import com.talretec.libshareprotocol.proto.ShareProtocol;

import java.util.concurrent.atomic.AtomicInteger;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import obvara.connection.ObvaRaConnection;

/**
 * The control connection to the receiver: protobuf Packets framed by a varint length. Received
 * messages go to the logic of their command type; a heartbeat (1/13) goes out after a quiet
 * interval and a link that stays silent for three intervals is closed. A link the receiver drops
 * is reported as a disconnect.
 */
public class ControlConnection implements ObvaRaConnection {
    private static final String TAG = "ControlConnection";
    /**
     * Writer-idle time for heartbeats; the read timeout is three times this. With 5, a heartbeat
     * goes out after 5 quiet seconds and the link closes after 15 seconds with nothing received.
     */
    static final int HEARTBEAT_SECONDS = 5;

    /**
     * Used both by callers through nextSequence and by the heartbeat, so both draw from one
     * increasing series that starts at 1.
     */
    private final AtomicInteger sequence = new AtomicInteger();
    /**
     * Counts successful connects; its current value is returned as the session id.
     */
    private final AtomicInteger sessions = new AtomicInteger();
    private EventLoopGroup group;
    /**
     * Volatile because caller threads read it in send and isConnected while the event-loop thread
     * may set it to null. Null means no usable link.
     */
    private volatile Channel channel;
    /**
     * Outcome of the latest connect attempt, successful or not, as returned by getFuture.
     */
    private ChannelFuture future;
    private String host;
    private int port;
    private boolean reuseAddress;
    private int retryCount;
    /**
     * In milliseconds. It is read only when connectTo builds the bootstrap, so a change through
     * setConnectTimeout applies from the next connect.
     */
    private int connectTimeout = 10000;

    /**
     * Static so UdpControlChannel can route its datagrams the same way. The action class and name
     * are picked from the command type alone; the command id is left to the receiving logic. A
     * type with no case is only logged and dropped.
     */
    static void dispatch(Message message) {
        switch (message.getCommandType()) {
            case 1:
                ActionEvent<Object> event = new ActionEvent<>("ConnectServerLogic.action_receive");
                event.setMessage(message);
                EventBus.getInstance().post(event);
                break;
            case 4:
                ActionMessage<Object> action = new ActionMessage<>("RemoteDesktopLogic.action_receive");
                action.setMessage(message);
                EventBus.getInstance().post(action);
                break;
            case 3:
                com.renvivex.swstclient.module.base.component.action.DataAction av =
                        new com.renvivex.swstclient.module.base.component.action.DataAction("AVLogic.action_receive");
                av.setMessage(message);
                EventBus.getInstance().post(av);
                break;
            case 2:
                com.renvivex.swstclient.module.base.component.action.PhotoAction<Object> photo =
                        new com.renvivex.swstclient.module.base.component.action.PhotoAction<>("PhotoLogic.action_receive");
                photo.setMessage(message);
                EventBus.getInstance().post(photo);
                break;
            case 5:
                com.renvivex.swstclient.module.base.component.action.ScreenProjectionAction<Object> screen =
                        new com.renvivex.swstclient.module.base.component.action.ScreenProjectionAction<>("ScreenProjectionLogic.action_receive");
                screen.setMessage(message);
                EventBus.getInstance().post(screen);
                break;
            case 6:
                MouseControllerAction<Object> control = new MouseControllerAction<>("MouseControllerLogic.action_receive");
                control.setMessage(message);
                EventBus.getInstance().post(control);
                break;
            case 7:
                com.renvivex.swstclient.module.base.component.action.CameraAction camera =
                        new com.renvivex.swstclient.module.base.component.action.CameraAction("CameraLogic.action_receive");
                camera.setMessage(message);
                EventBus.getInstance().post(camera);
                break;
            case 8:
                com.renvivex.swstclient.module.base.component.action.ShareRequestEvent<Object> doc =
                        new com.renvivex.swstclient.module.base.component.action.ShareRequestEvent<>("FileUploadLogic.action_receive");
                doc.setMessage(message);
                EventBus.getInstance().post(doc);
                break;
            default:
                Logger.warn(TAG, "no receiver for " + message.getCommandType() + "/" + message.getCommandId());
        }
    }

    void setConnectTimeout(int timeoutMs) {
        connectTimeout = timeoutMs;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public boolean isConnected() {
        // Copied to a local so the null check and isActive test the same channel even if another
        // thread clears the field in between.
        Channel c = channel;
        return c != null && c.isActive();
    }

    @Override
    public void send(Message message) {
        Channel c = channel;
        if (c == null) {
            Logger.warn(TAG, "not connected, dropped " + message.getCommandType() + "/" + message.getCommandId());
            return;
        }
        c.writeAndFlush(message);
    }

    @Override
    public void sendAsync(Message msg, ChannelFutureListener listener) {
        Channel c = channel;
        // When the message is dropped here the listener is never called, so a caller waiting on it
        // gets no completion.
        if (c == null) {
            Logger.warn(TAG, "not connected, dropped " + msg.getCommandType() + "/" + msg.getCommandId());
            return;
        }
        c.writeAndFlush(msg).addListener(listener);
    }

    @Override
    public synchronized void close() {
        // The field is cleared before closing, so channelInactive no longer sees this channel as
        // current and posts no disconnect for a deliberate close.
        Channel c = channel;
        channel = null;
        if (c != null) {
            c.close();
        }
        if (group != null) {
            // Frees the event-loop thread. connectTo always creates a new group, so a closed
            // connection can be opened again.
            group.shutdownGracefully();
            group = null;
        }
    }

    /**
     * Blocks until connected or until the first try and retryCount retries have failed; getFuture
     * then holds the outcome.
     */
    @Override
    public synchronized void connectTo(String host, int port, boolean reuseAddress, int retryCount) {
        // Drops any earlier link and its thread first, so a reconnect never leaves two event loops
        // running.
        close();
        this.host = host;
        this.port = port;
        this.reuseAddress = reuseAddress;
        this.retryCount = retryCount;
        // One thread runs all I/O and every Handler callback for this link, so those callbacks
        // never overlap.
        group = new NioEventLoopGroup(1);
        Bootstrap bootstrap = new Bootstrap().group(group).channel(NioSocketChannel.class)
                .option(ChannelOption.SO_REUSEADDR, reuseAddress)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeout)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // IdleStateHandler comes first so it watches raw traffic. Inbound data
                        // runs head to tail: split by varint length, parse a Packet, then
                        // MessageDecoder yields a Message for Handler. Outbound data runs tail to
                        // head: MessageEncoder, ProtobufEncoder, then the varint length prefix.
                        ch.pipeline().addLast(new IdleStateHandler(HEARTBEAT_SECONDS * 3, HEARTBEAT_SECONDS, 0),
                                new ProtobufVarint32FrameDecoder(),
                                new ProtobufDecoder(ShareProtocol.Packet.getDefaultInstance()),
                                new ProtobufVarint32LengthFieldPrepender(), new ProtobufEncoder(),
                                new MessageDecoder(), new MessageEncoder(), new Handler());
                    }
                });
        // Runs attempts back to back with no pause, each blocking up to connectTimeout, so
        // retryCount 2 at 10000 ms can block the caller about 30 seconds. If all fail, channel
        // stays null and future holds the last failure.
        for (int i = 0; i <= retryCount; i++) {
            future = bootstrap.connect(host, port).awaitUninterruptibly();
            if (future.isSuccess()) {
                channel = future.channel();
                // Counted only on success, so the first successful connect gives session id 1.
                sessions.incrementAndGet();
                Logger.info(TAG, "connected to " + host + ":" + port);
                return;
            }
            Logger.warn(TAG, "connect " + host + ":" + port + " try " + (i + 1) + " failed: " + future.cause());
        }
    }

    @Override
    public synchronized ChannelFuture getFuture() {
        return future;
    }

    @Override
    public void connect() {
        // Repeats connectTo with the last stored arguments. Before any connectTo, host is null and
        // port is 0.
        connectTo(host, port, reuseAddress, retryCount);
    }

    /**
     * The next message sequence number.
     */
    @Override
    public int nextSequence() {
        return sequence.incrementAndGet();
    }

    @Override
    public int getSessionId() {
        // 0 until the first successful connect, then the number of successful connects so far.
        return sessions.get();
    }

    private class Handler extends SimpleChannelInboundHandler<Message> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Message msg) {
            // Checked before dispatch, so by the time listeners see command 1/102, isConnected is
            // already false and send drops messages.
            if (msg.getCommandType() == 1 && msg.getCommandId() == 102) {
                // the receiver ended the session: its own disconnect message reports it
                channel = null;
            }
            dispatch(msg);
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            // Other events go on down the pipeline. The all-idle timer is 0 (off), so only
            // writer-idle and reader-idle reach the branches below.
            if (!(evt instanceof IdleStateEvent)) {
                super.userEventTriggered(ctx, evt);
            } else if (((IdleStateEvent) evt).state() == IdleState.WRITER_IDLE) {
                Message heartbeat = new Message();
                // Takes its number from the shared sequence, so heartbeats advance the same
                // counter as caller messages.
                heartbeat.buildBaseMessage((byte) 1, (byte) 13, nextSequence());
                heartbeat.setVersion((byte) 71);
                ctx.writeAndFlush(heartbeat);
            } else if (((IdleStateEvent) evt).state() == IdleState.READER_IDLE) {
                Logger.warn(TAG, "no heartbeat answer, closing");
                // Closing fires channelInactive, which posts the disconnect event as long as this
                // channel is still the current one.
                ctx.close();
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            Logger.info(TAG, "connection closed: " + ctx.channel().remoteAddress());
            // Identity check, so a channel already cleared by close or by command 1/102, or
            // replaced by a newer connect, posts nothing.
            if (channel == ctx.channel()) {
                channel = null;
                EventBus.getInstance().post(new ActionEvent<>("ConnectServerLogic.action_server_response_disconnect"));
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            // Only logs. The channel is not closed here, so the link stays open until the peer
            // closes it or the read timeout fires.
            Logger.error(TAG, "control link error", cause);
        }
    }
}
