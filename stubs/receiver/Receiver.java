// Stands in for the receiver (the big-screen device): the control port that the app connects to.
package receiver;

import com.renvivex.obvara.protocol.GsonProvider;
import com.renvivex.obvara.protocol.Message;
import com.renvivex.obvara.protocol.codec.MessageDecoder;
import com.renvivex.obvara.protocol.codec.MessageEncoder;
import com.renvivex.obvara.protocol.connect.BaseGranted;
import com.renvivex.obvara.protocol.connect.ConnectRequest;
import com.renvivex.obvara.protocol.connect.ConnectResponse;
import com.renvivex.obvara.protocol.connect.Function;
import com.talretec.libshareprotocol.proto.ShareProtocol;

import com.renvivex.libdiscovery.ssdp.SsdpServer;
import com.renvivex.swstclient.module.base.util.HashUtils;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;
import io.netty.util.concurrent.GlobalEventExecutor;

/**
 * Listens on loopback, decodes the app's packets with the project's codecs and answers the connect
 * request (1/1 -> 1/101, then the grant 1/112 to the first client and the activation 1/109 to each: not
 * activated unless a run activates it) and heartbeats (1/13 -> 1/113).
 * Publishes _sspcast._tcp over SSDP on loopback. Prints one line per message received or sent.
 * Usage: Receiver [port] [name] [password] [connection code (the PIN its QR code carries)].
 * Lines appended to the console file (receiver.console, by default target/receiver-console; the
 * start host's `receiver` command writes them) call the stand-in's own
 * actions or set its int settings: CLASS METHOD|FIELD ARGS, e.g. "ReceiverControl exit 2",
 * "ReceiverControl startResult -101" or "ReceiverDocument sendFile a.txt hello 5".
 */
public class Receiver {
    public static final int RECEIVER_TYPE = 1;
    public static final int MAX_WINDOW_COUNT = 4;
    public static final int[] FUNCTIONS = {1, 2, 3, 4, 5, 6, 7, 8};
    /** The answer to a connect request: 1 connected, -101 too many connections, ... */
    public static volatile int connectResult = 1;
    /** The receiver's activation, reported at each connect (1/109): not activated (0) unless a run activates it. */
    private static volatile int activated;

    private final String name;
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private final ChannelGroup clients = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
    private final AtomicInteger connected = new AtomicInteger();
    private Channel server;
    private static Receiver running;

    public Receiver(String name) {
        this.name = name;
    }

    public static void main(String[] args) throws Exception {
        Receiver receiver = new Receiver(args.length > 1 ? args[1] : "Receiver stand-in");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 11314;
        receiver.start(port);
        running = receiver;
        String id = "receiver-" + Integer.toHexString(receiver.name.hashCode());
        Map<String, String> attrs = new HashMap<>(Map.of("di", id, "port", "" + port, "pv", "71"));
        if (args.length > 2 && !args[2].isEmpty()) attrs.put("ps", HashUtils.hash(args[2]).substring(8, 24));
        if (args.length > 3) attrs.put("pin", args[3]);
        SsdpServer ssdp = new SsdpServer(null, "127.0.0.1");
        ssdp.configService("_sspcast._tcp", receiver.name, id, port, attrs);
        ssdp.start();
        System.out.println("receiver published _sspcast._tcp over SSDP: " + attrs);
        Thread console = new Thread(() -> console(new java.io.File(System.getProperty("receiver.console", "target/receiver-console"))));
        console.setDaemon(true);
        console.start();
        receiver.group.terminationFuture().sync();
    }

    /**
     * Sends a message built from JSON to every client, 1/ID or TYPE/ID: "Receiver send 110 connect.LockState {...}",
     * "Receiver send 4/5 remotedesktop.MarkStateMessage {...}".
     */
    public static void send(String command, String type, String json) throws Exception {
        Message msg = (Message) GsonProvider.INSTANCE.provide().fromJson(json, Class.forName("com.renvivex.obvara.protocol." + type));
        String[] c = command.contains("/") ? command.split("/") : new String[]{"1", command};
        msg.buildBaseMessage(Byte.parseByte(c[0]), (byte) Integer.parseInt(c[1]), 0);
        msg.setVersion((byte) 71);
        msg.setTimestamp(System.currentTimeMillis());
        running.clients.writeAndFlush(msg);
    }

    /**
     * Sets the receiver's activation and reports it (1/109) to the connected clients: "Receiver activate 1".
     */
    public static void activate(int state) throws Exception {
        activated = state;
        if (running != null) {
            send("109", "connect.ActiveState", "{\"activated\":" + state + "}");
        }
    }

    /**
     * Drops every client and stops listening for downMs, as a receiver that restarts.
     */
    public static void restart(int downMs) throws Exception {
        int port = ((InetSocketAddress) running.server.localAddress()).getPort();
        running.clients.close().awaitUninterruptibly();
        running.server.close().awaitUninterruptibly();
        System.out.println("receiver down for " + downMs + " ms");
        Thread.sleep(downMs);
        running.start(port);
    }

    private static void console(java.io.File file) {
        file.delete();
        try (java.io.RandomAccessFile in = waitFor(file)) {
            while (true) {
                String line = in.readLine();
                if (line == null) {
                    Thread.sleep(100);
                    continue;
                }
                String[] c = line.trim().split("\\s+");
                try {
                    Class<?> target = Class.forName("receiver." + c[0]);
                    if (c.length == 3 && java.util.Arrays.stream(target.getFields()).anyMatch(f -> f.getName().equals(c[1]))) {
                        target.getField(c[1]).setInt(null, Integer.parseInt(c[2]));
                        System.out.println("[console] " + line);
                    }
                    for (java.lang.reflect.Method m : target.getMethods()) {
                        if (m.getName().equals(c[1]) && m.getParameterCount() == c.length - 2) {
                            Object[] args = new Object[c.length - 2];
                            for (int i = 0; i < args.length; i++) {
                                Class<?> t = m.getParameterTypes()[i];
                                String v = c[i + 2];
                                args[i] = t == int.class ? Integer.valueOf(v) : t == long.class ? Long.valueOf(v)
                                        : t == float.class ? Float.valueOf(v) : t == double.class ? Double.valueOf(v)
                                        : t == boolean.class ? Boolean.valueOf(v) : t == byte[].class ? v.getBytes() : v;
                            }
                            System.out.println("[console] " + line);
                            m.invoke(null, args);
                        }
                    }
                } catch (Exception e) {
                    System.out.println("[console] " + line + " failed: " + (e.getCause() != null ? e.getCause() : e));
                }
            }
        } catch (Exception e) {
            System.out.println("[console] stopped: " + e);
        }
    }

    private static java.io.RandomAccessFile waitFor(java.io.File file) throws Exception {
        while (!file.exists()) {
            Thread.sleep(200);
        }
        return new java.io.RandomAccessFile(file, "r");
    }

    /**
     * Port 0 takes a free port; the returned channel's local address tells which.
     */
    public Channel start(int port) throws InterruptedException {
        server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new ProtobufVarint32FrameDecoder(),
                                new ProtobufDecoder(ShareProtocol.Packet.getDefaultInstance()),
                                new ProtobufVarint32LengthFieldPrepender(), new ProtobufEncoder(),
                                new MessageDecoder(), new MessageEncoder(), new Session());
                    }
                }).bind("127.0.0.1", port).sync().channel();
        System.out.println("receiver '" + name + "' listening on " + server.localAddress());
        return server;
    }

    public void stop() {
        clients.close().awaitUninterruptibly();
        server.close().awaitUninterruptibly();
        group.shutdownGracefully();
        System.out.println("receiver stopped");
    }

    private class Session extends SimpleChannelInboundHandler<Message> {
        private int received;
        private int sent;
        private int heartbeats;
        private String client;

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            clients.add(ctx.channel());
            client = ((InetSocketAddress) ctx.channel().remoteAddress()).getPort() + "";
            System.out.println("[client " + client + "] connected from " + ctx.channel().remoteAddress());
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            System.out.println("[client " + client + "] disconnected after " + received + " received, "
                    + sent + " sent, " + heartbeats + " heartbeats");
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Message msg) {
            print("recv", ++received, msg);
            ReceiverDocument.handle(ctx, msg);
            if (msg.getCommandType() == ReceiverControl.TYPE) {
                ReceiverControl.handle(ctx, msg);
            }
            if (msg.getCommandType() == ReceiverAv.TYPE) {
                ReceiverAv.handle(ctx, msg);
            }
            if (msg.getCommandType() == 4) ReceiverDesktop.onMessage(ctx, msg);
            if (msg.getCommandType() == ReceiverStream.TYPE) ReceiverStream.handle(ctx, msg);
            if (msg.getCommandType() == ReceiverCamera.TYPE) ReceiverCamera.handle(ctx, msg);
            if (msg.getCommandType() != 1) {
                ReceiverMedia.handle(ctx, msg);
                return;
            }
            if (msg.getCommandId() == 1) {
                ConnectRequest request = (ConnectRequest) msg;
                ConnectResponse response = new ConnectResponse();
                response.setResultType(connectResult);
                response.setReceiverType(RECEIVER_TYPE);
                response.setReceiverVersion("3.4.0");
                response.setInSameNetwork(true);
                response.setReceiverName(name);
                response.setFunctions(FUNCTIONS);
                response.setMaxWindowCount(MAX_WINDOW_COUNT);
                response.setDeviceUuid("receiver-" + Integer.toHexString(name.hashCode()));
                reply(ctx, msg, 101, response);
                if (connected.incrementAndGet() == 1) {
                    BaseGranted grant = new BaseGranted();
                    grant.setIdentity(request.getDeviceUuid());
                    grant.setName(request.getDeviceName());
                    grant.setType(request.getDeviceType());
                    grant.setProtoVersion(msg.getVersion());
                    Function function = new Function();
                    function.setType(1);
                    function.setState(17);
                    grant.setFunctions(new Function[]{function});
                    reply(ctx, msg, 112, grant);
                }
                com.renvivex.obvara.protocol.connect.ActiveState active = new com.renvivex.obvara.protocol.connect.ActiveState();
                active.setActivated(activated);
                reply(ctx, msg, 109, active);
            } else if (msg.getCommandId() == 13) {
                heartbeats++;
                reply(ctx, msg, 113, new Message());
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            System.out.println("[client " + client + "] unreadable packet: " + cause.getMessage());
        }

        private void reply(ChannelHandlerContext ctx, Message request, int id, Message answer) {
            answer.buildBaseMessage((byte) 1, (byte) id, request.getSequence());
            answer.setVersion(request.getVersion());
            answer.setTimestamp(System.currentTimeMillis());
            ctx.writeAndFlush(answer);
            print("send", ++sent, answer);
        }

        private void print(String way, int count, Message msg) {
            String body = GsonProvider.INSTANCE.provide().toJson(msg);
            System.out.println("[client " + client + "] " + way + " #" + count + " " + msg.getCommandType() + "/"
                    + (msg.getCommandId() & 0xFF) + " " + msg.getClass().getSimpleName() + " seq " + msg.getSequence()
                    + ", body " + body.getBytes(java.nio.charset.StandardCharsets.UTF_8).length + " bytes: " + body);
        }
    }
}
