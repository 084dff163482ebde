/*
 * Decodes each UDP datagram into UdpMessageWrapper objects that carry the sender's host and port.
 * The bytes are first tried as a protobuf Packet. Version 0 sends them through the legacy frame
 * parser in SWSTProtocolSdk. Other versions are read as JSON with a plain Gson that has no shared
 * exclusion strategy.
 */
package com.renvivex.obvara.protocol.codec

import com.talretec.libshareprotocol.proto.ShareProtocol
import com.google.gson.Gson
import com.google.protobuf.InvalidProtocolBufferException
import com.renvivex.obvara.protocol.ProtocolConstant
import com.renvivex.obvara.protocol.SWSTProtocolSdk
import com.renvivex.obvara.protocol.UdpMessageWrapper
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.socket.DatagramPacket
import io.netty.handler.codec.MessageToMessageDecoder

class UdpMessageDecoder : MessageToMessageDecoder<DatagramPacket>() {

    private val gson = Gson()

    override fun decode(ctx: ChannelHandlerContext?, msg: DatagramPacket?, out: MutableList<Any>?) {
        ctx ?: return
        msg ?: return
        out ?: return
        val buf = msg.content() ?: return
        // The readable bytes are copied out so the same array can go to either parser.
        val readByte = ByteArray(buf.readableBytes())
        buf.readBytes(readByte)
        val message = try {
            ShareProtocol.Packet.parseFrom(readByte)
        } catch (e: InvalidProtocolBufferException) {
            // Unparseable bytes become an empty Packet whose version is 0, which routes them to
            // the legacy path below.
            ShareProtocol.Packet.newBuilder().build()
        }
        if (message.version == 0) {
            // The channel's id text is passed along with the bytes, and each returned frame
            // becomes its own wrapper.
            val frames = SWSTProtocolSdk.bufferToFrame(ctx.channel().id().asLongText(), readByte)
            frames?.forEach { frame ->
                val remoteIp = msg.sender().hostString
                out.add(UdpMessageWrapper(frame, remoteIp, msg.sender().port))
            }
        } else {
            val wrapper = try {
                val clazz = ProtocolConstant.getClass(message.commandType, message.commandId)
                val newMsg = gson.fromJson(message.data, clazz)
                newMsg.commandId = message.commandId.toByte()
                newMsg.commandType = message.commandType.toByte()
                newMsg.timestamp = message.timestamp
                newMsg.sequence = message.sequence
                newMsg.version = message.version.toByte()
                val remoteIp = msg.sender().hostString
                UdpMessageWrapper(newMsg, remoteIp, msg.sender().port)
            } catch (e: Exception) {
                // Any class lookup or JSON failure drops the datagram silently.
                null
            }
            if (wrapper != null) {
                out.add(wrapper)
            }
        }

    }

}
