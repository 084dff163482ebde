/*
 * Writes and reads the legacy framing beside the protobuf Packet. frameToBuffer serialises the
 * body and puts the fixed header in front; bufferToFrame scans a datagram and parses each whole
 * frame into the class ProtocolConstant gives for its pair.
 */
package com.renvivex.obvara.protocol

import java.nio.ByteBuffer

/**
 * Legacy frame: flag 0x7E (never a valid protobuf tag), version, commandType, commandId, int
 * sequence, long timestamp, int body length, JSON body. A datagram may hold several frames.
 */
object SWSTProtocolSdk {

    private const val FLAG: Byte = 0x7E
    /**
     * 1 flag + 1 version + 1 type + 1 id + 4 sequence + 8 timestamp + 4 length = 20 bytes.
     */
    private const val HEADER_SIZE = 20

    fun frameToBuffer(msg: Message): ByteArray {
        // body.size is the UTF-8 byte count, not the string's length, so the length field matches
        // the bytes that follow.
        val body = GsonProvider.provide().toJson(msg).toByteArray()
        return ByteBuffer.allocate(HEADER_SIZE + body.size).put(FLAG).put(msg.version).put(msg.commandType)
            .put(msg.commandId).putInt(msg.sequence).putLong(msg.timestamp).putInt(body.size).put(body).array()
    }

    /**
     * Bytes outside a frame are skipped up to the next flag; a frame of an unknown command or with
     * a bad body is dropped, and so is a truncated last frame.
     */
    fun bufferToFrame(channelId: String, bytes: ByteArray): List<Message> {
        val buf = ByteBuffer.wrap(bytes)
        val frames = ArrayList<Message>()
        // Fewer than 20 bytes left cannot hold a header, so a trailing fragment is left unread.
        while (buf.remaining() >= HEADER_SIZE) {
            if (buf.get() != FLAG) continue
            val version = buf.get()
            val type = buf.get()
            val id = buf.get()
            val sequence = buf.int
            val timestamp = buf.long
            val length = buf.int
            if (length < 0 || length > buf.remaining()) {
                // A bad length means this flag byte was not a frame start: step back to the byte
                // after it and keep scanning, so a real frame inside those 20 bytes is not lost.
                buf.position(buf.position() - HEADER_SIZE + 1)
                continue
            }
            val body = ByteArray(length).also { buf.get(it) }
            try {
                val msg: Message = GsonProvider.provide().fromJson(String(body), ProtocolConstant.getClass(type.toInt(), id.toInt()))
                // Header values come from the frame and are set after parsing, so they win over
                // anything in the body.
                msg.buildBaseMessage(type, id, sequence)
                msg.version = version
                msg.timestamp = timestamp
                frames.add(msg)
            } catch (e: RuntimeException) {
            }
        }
        return frames
    }
}
