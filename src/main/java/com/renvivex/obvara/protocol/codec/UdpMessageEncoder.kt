/*
 * Encodes each outgoing Message into one DatagramPacket addressed to the ip and port fixed at
 * construction. The constructor flag picks the format for the encoder's whole life. That format is
 * either legacy frame bytes from SWSTProtocolSdk or a protobuf Packet whose data field holds the
 * message as JSON.
 */
package com.renvivex.obvara.protocol.codec

import com.talretec.libshareprotocol.proto.ShareProtocol
import com.google.gson.Gson
import com.renvivex.obvara.protocol.Message
import com.renvivex.obvara.protocol.SWSTProtocolSdk
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.socket.DatagramPacket
import io.netty.handler.codec.MessageToMessageEncoder
import java.net.InetSocketAddress

class UdpMessageEncoder(targetIp: String, port: Int, isOldVersion: Boolean) : MessageToMessageEncoder<Message>() {

    private val mIsOldVersion = isOldVersion
    private val mInetSocketAddress = InetSocketAddress(targetIp, port)
    private val gson = Gson()

    /**
     * Public entry to the protected encode, for callers outside the pipeline.
     */
    fun callEncode(ctx: ChannelHandlerContext?, msg: Message?, out: MutableList<Any>?) {
        encode(ctx, msg, out)
    }

    override fun encode(ctx: ChannelHandlerContext?, msg: Message?, out: MutableList<Any>?) {
        msg ?: return
        ctx ?: return
        out ?: return
        val byteBuf = ctx.alloc().buffer()
        if (mIsOldVersion) {
            byteBuf.writeBytes(SWSTProtocolSdk.frameToBuffer(msg))
        } else {
            val jsonStr = gson.toJson(msg)
            // Byte header fields are widened back to Int with sign extension, so a byte of -1 is
            // sent as -1.
            byteBuf.writeBytes(ShareProtocol.Packet.newBuilder()
                .setCommandId(msg.commandId.toInt())
                .setCommandType(msg.commandType.toInt())
                .setSequence(msg.sequence)
                .setTimestamp(msg.timestamp)
                .setVersion(msg.version.toInt())
                .setData(jsonStr)
                .build().toByteArray())
        }
        val udpPacket = DatagramPacket(byteBuf, mInetSocketAddress)
        out?.add(udpPacket)
    }

}
