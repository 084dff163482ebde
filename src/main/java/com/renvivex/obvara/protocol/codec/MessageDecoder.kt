/*
 * Turns protobuf Packets into typed protocol messages through the shared Gson, and flattens arrays
 * into separate outbound items. Any other input adds nothing to out.
 */
package com.renvivex.obvara.protocol.codec

import com.talretec.libshareprotocol.proto.ShareProtocol
import com.google.gson.Gson
import com.renvivex.obvara.protocol.GsonProvider
import com.renvivex.obvara.protocol.ProtocolConstant
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.MessageToMessageDecoder

class MessageDecoder : MessageToMessageDecoder<Any>() {

    private val gson: Gson = GsonProvider.provide()

    override fun decode(ctx: ChannelHandlerContext?, msg: Any?, out: MutableList<Any>?) {
        if (msg is ShareProtocol.Packet) {
            val clazz = ProtocolConstant.getClass(msg.commandType, msg.commandId)
            val message = gson.fromJson(msg.data, clazz)
            // Header fields come from the packet and overwrite whatever the JSON held. The Int
            // values are narrowed to Byte, so 300 becomes 44.
            message.commandId = msg.commandId.toByte()
            message.commandType = msg.commandType.toByte()
            message.sequence = msg.sequence
            message.timestamp = msg.timestamp
            message.version = msg.version.toByte()
            out?.add(message)
        } else if (msg is Array<*>) {
            // Each element is passed on as it is, with no decoding.
            @Suppress("UNCHECKED_CAST")
            for (w in msg as Array<Any>) {
                out?.add(w)
            }
        }
    }

}
