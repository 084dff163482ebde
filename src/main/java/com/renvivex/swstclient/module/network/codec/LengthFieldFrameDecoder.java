/*
 * Cuts the byte stream into length-prefixed frames through Netty's LengthFieldBasedFrameDecoder,
 * then unpacks each frame into a pooled DataPacket. The packet goes straight to the listener;
 * nothing is passed down the pipeline.
 */
package com.renvivex.swstclient.module.network.codec;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

import memory.MemoryTrimmer;
import obvara.connection.DataPacket;
import obvara.connection.RemoteMessageListener;

/**
 * Frame: int payload length, int timestamp (ms), payload. Each frame goes to the listener as a pooled
 * DataPacket whose length is the timestamp and whose data is the payload.
 */
public class LengthFieldFrameDecoder extends LengthFieldBasedFrameDecoder {

    /**
     * Volatile so the decoding event loop sees a listener set from another thread.
     */
    private volatile RemoteMessageListener listener;

    public LengthFieldFrameDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength,
                                   int lengthAdjustment, int initialBytesToStrip) {
        super(maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip);
    }

    public void setListener(RemoteMessageListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        // Null means the frame is not complete yet; the parent keeps the bytes until more arrive.
        ByteBuf frame = (ByteBuf) super.decode(ctx, in);
        if (frame == null) {
            return null;
        }
        try {
            // Reads the length field itself, so the constructor must leave it in the frame
            // (initialBytesToStrip 0). For example, 00000003 000001F4 followed by three bytes
            // gives size 3, length 500 and a 3-byte payload.
            int size = frame.readInt();
            DataPacket packet = MemoryTrimmer.obtain();
            packet.setLength(frame.readInt());
            byte[] payload = new byte[size];
            frame.readBytes(payload);
            packet.setPayload(payload);
            RemoteMessageListener l = listener;
            // The listener takes ownership of the packet; with no listener it goes straight back
            // to the pool.
            if (l != null) {
                l.onReceive(packet);
            } else {
                MemoryTrimmer.recycle(packet);
            }
        } finally {
            // Always released, since the payload has been copied into its own array.
            frame.release();
        }
        // Always null, so no message leaves this handler.
        return null;
    }
}
