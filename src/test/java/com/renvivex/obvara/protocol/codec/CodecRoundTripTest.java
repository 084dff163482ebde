/*
 * Round-trips protocol messages through the Netty codecs in EmbeddedChannels. It compares sent and
 * received messages by their Gson JSON, which covers every serialized field without relying on
 * equals. TCP wraps MessageEncoder and MessageDecoder in protobuf Packets with a varint length
 * prefix. UDP sends DatagramPackets through UdpMessageEncoder and UdpMessageDecoder, in a plain
 * form and a legacy form. header fills the shared header fields that every message here carries.
 */
package com.renvivex.obvara.protocol.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.renvivex.obvara.protocol.Message;
import com.renvivex.obvara.protocol.UdpMessageWrapper;
import com.renvivex.obvara.protocol.connect.ConnectResponse;
import com.renvivex.obvara.protocol.file.wildshare.FileInfo;
import com.renvivex.obvara.protocol.file.wildshare.FileShareMessage;
import com.renvivex.obvara.protocol.file.wildshare.ProgressMessage;
import com.talretec.libshareprotocol.proto.ShareProtocol;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.Arrays;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.channel.socket.DatagramPacket;
import io.netty.handler.codec.protobuf.ProtobufDecoder;
import io.netty.handler.codec.protobuf.ProtobufEncoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import io.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

public class CodecRoundTripTest {

    /**
     * The sender that decodeOne expects to find on every decoded wrapper.
     */
    private static final InetSocketAddress SENDER = new InetSocketAddress("127.0.0.1", 40000);

    private static String json(Object o) {
        return new Gson().toJson(o);
    }

    /**
     * Type and id are narrowed to bytes, and the fixed 7, version 71 and timestamp let the JSON
     * comparison cover the header too.
     */
    private static void header(Message m, int type, int id) {
        m.buildBaseMessage((byte) type, (byte) id, 7);
        m.setVersion((byte) 71);
        m.setTimestamp(1234567L);
    }

    /**
     * Two files of 300 and 5000 bytes, matching the total of 5300; the second name carries <, &
     * and > so they must survive encoding.
     */
    private static FileShareMessage fileShare() {
        FileInfo a = new FileInfo();
        a.setFileName("a.jpg");
        a.setFileSize(300);
        FileInfo b = new FileInfo();
        b.setFileName("b <&> c.pdf");
        b.setFileSize(5000);
        FileShareMessage m = new FileShareMessage();
        m.setFileCount(2);
        m.setTotalSize(5300);
        m.setFileInfoList(Arrays.asList(a, b));
        header(m, 9, 1);
        return m;
    }

    @Test
    public void tcpFrameSplitInTwoDecodesOnceWhole() {
        ConnectResponse sent = new ConnectResponse();
        header(sent, 1, 101);
        sent.setResultType(1);
        sent.setReceiverName("Room 2");
        sent.setFunctions(new int[]{1, 4});
        sent.setMaxWindowCount(4);
        sent.setInSameNetwork(true);
        // Outbound handlers run last-added first: MessageEncoder builds the Packet,
        // ProtobufEncoder serializes it, and the prepender adds the varint length.
        EmbeddedChannel out = new EmbeddedChannel(new ProtobufVarint32LengthFieldPrepender(), new ProtobufEncoder(), new MessageEncoder());
        out.writeOutbound(sent);
        ByteBuf bytes = out.readOutbound();
        EmbeddedChannel in = new EmbeddedChannel(new ProtobufVarint32FrameDecoder(),
                new ProtobufDecoder(ShareProtocol.Packet.getDefaultInstance()), new MessageDecoder());
        // readRetainedSlice moves the reader index, so bytes keeps only the second half for the
        // later write.
        int half = bytes.readableBytes() / 2;
        in.writeInbound(bytes.readRetainedSlice(half));
        // The frame decoder waits for the whole announced length, so half a frame yields nothing.
        assertNull(in.readInbound());
        in.writeInbound(bytes);
        Message got = in.readInbound();
        // The header's pair (1, 101) is the one that ProtocolConstant maps to ConnectResponse.
        assertEquals(ConnectResponse.class, got.getClass());
        assertEquals(json(sent), json(got));
    }

    /**
     * Each message is encoded to its own datagram for port 9000. Their contents are joined into
     * one buffer and sent as a single datagram from SENDER, so several frames can share one
     * packet.
     */
    private static DatagramPacket encodeUdp(boolean legacy, Message... msgs) {
        EmbeddedChannel out = new EmbeddedChannel(new UdpMessageEncoder("127.0.0.1", 9000, legacy));
        ByteBuf all = Unpooled.buffer();
        for (Message m : msgs) {
            out.writeOutbound(m);
            DatagramPacket p = out.readOutbound();
            assertEquals(9000, p.recipient().getPort());
            all.writeBytes(p.content());
        }
        return new DatagramPacket(all, new InetSocketAddress("127.0.0.1", 9000), SENDER);
    }

    /**
     * Every decoded wrapper must carry the sender's ip and port.
     */
    private static UdpMessageWrapper decodeOne(EmbeddedChannel in) {
        UdpMessageWrapper w = in.readInbound();
        assertEquals("127.0.0.1", w.getIp());
        assertEquals(40000, w.getPort());
        return w;
    }

    @Test
    public void udpPacketRoundTrip() {
        FileShareMessage sent = fileShare();
        EmbeddedChannel in = new EmbeddedChannel(new UdpMessageDecoder());
        in.writeInbound(encodeUdp(false, sent));
        assertEquals(json(sent), json(decodeOne(in).getMessage()));
    }

    @Test
    public void udpLegacyFramesRoundTripSeveralPerDatagram() {
        FileShareMessage first = fileShare();
        ProgressMessage second = new ProgressMessage();
        second.setFileCount(2);
        second.setFileRange(1);
        second.setPercent(50);
        header(second, 9, 2);
        EmbeddedChannel in = new EmbeddedChannel(new UdpMessageDecoder());
        // In legacy form, two frames in one datagram decode in order, and nothing follows them.
        in.writeInbound(encodeUdp(true, first, second));
        assertEquals(json(first), json(decodeOne(in).getMessage()));
        assertEquals(json(second), json(decodeOne(in).getMessage()));
        assertNull(in.readInbound());
    }

    @Test
    public void udpUnknownCommandIsDropped() {
        Message unknown = new Message();
        // Pair (9, 50) is unknown, and both the plain and the legacy datagram must yield nothing.
        header(unknown, 9, 50);
        EmbeddedChannel in = new EmbeddedChannel(new UdpMessageDecoder());
        in.writeInbound(encodeUdp(false, unknown));
        in.writeInbound(encodeUdp(true, unknown));
        assertNull(in.readInbound());
    }
}
