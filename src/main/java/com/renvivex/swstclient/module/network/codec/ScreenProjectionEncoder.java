/*
 * Writes stream packets onto the wire and returns each one to the pool once written. It keeps no
 * per-channel state, which lets one instance be shared across pipelines.
 */
package com.renvivex.swstclient.module.network.codec;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import memory.MemoryTrimmer;
import obvara.connection.DataPacket;

/**
 * Writes a stream packet as int payload size, int length (the timestamp slot), with CTCP also the
 * int packet index, then the payload; the packet goes back to the pool.
 */
@ChannelHandler.Sharable
public class ScreenProjectionEncoder extends MessageToByteEncoder<DataPacket> {

    private final boolean supportCtcp;

    public ScreenProjectionEncoder(boolean supportCtcp) {
        this.supportCtcp = supportCtcp;
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, DataPacket packet, ByteBuf out) {
        int size = packet.getCapacity();
        out.writeInt(size);
        out.writeInt(packet.getLength());
        if (supportCtcp) {
            out.writeInt(packet.getIndex());
        }
        // The payload is the last size bytes of the data array: with a 1024-byte array and
        // capacity 300, it writes bytes 724 to 1023.
        out.writeBytes(packet.getData(), packet.getData().length - size, size);
        // The packet is back in the pool after this, so the sender must not touch it once written.
        MemoryTrimmer.recycle(packet);
    }
}
