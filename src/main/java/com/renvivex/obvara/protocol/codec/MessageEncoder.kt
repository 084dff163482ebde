/*
 * Netty encoder for outgoing messages: the header fields go into Packet's own fields and the
 * message's JSON into its data string. It holds no state, which lets one instance be marked
 * @Sharable across channels.
 */
package com.renvivex.obvara.protocol.codec

import com.renvivex.obvara.protocol.GsonProvider
import com.renvivex.obvara.protocol.Message
import com.talretec.libshareprotocol.proto.ShareProtocol
import io.netty.channel.ChannelHandler
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.MessageToMessageEncoder

/**
 * Turns a Message into the ShareProtocol.Packet that MessageDecoder reads back.
 */
@ChannelHandler.Sharable
class MessageEncoder : MessageToMessageEncoder<Message>() {

    override fun encode(ctx: ChannelHandlerContext, msg: Message, out: MutableList<Any>) {
        out.add(ShareProtocol.Packet.newBuilder()
            .setCommandType(msg.commandType.toInt())
            .setCommandId(msg.commandId.toInt())
            .setSequence(msg.sequence)
            .setTimestamp(msg.timestamp)
            .setVersion(msg.version.toInt())
            .setData(GsonProvider.provide().toJson(msg))
            .build())
    }
}
