/*
 * Base of every protocol body, plus a few small shared bodies. The five header fields are written
 * into the frame or Packet header by the codecs, so the JSON body carries only what each subclass
 * adds.
 */
package com.renvivex.obvara.protocol

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes

/**
 * The header fields travel in the Packet (or legacy frame) header; subclasses add the JSON body.
 */
open class Message {
    var commandType: Byte = 0
    var commandId: Byte = 0
    var sequence = 0
    var timestamp = 0L
    var version: Byte = 0

    /**
     * Sets only three of the header fields; timestamp and version keep their values and must be
     * set apart, as bufferToFrame does after parsing.
     */
    fun buildBaseMessage(commandType: Byte, commandId: Byte, sequence: Int) {
        this.commandType = commandType
        this.commandId = commandId
        this.sequence = sequence
    }
}

/**
 * Keeps the header fields out of the JSON body.
 */
class MessageExclusion : ExclusionStrategy {
    override fun shouldSkipField(f: FieldAttributes) = f.declaringClass == Message::class.java

    override fun shouldSkipClass(clazz: Class<*>?) = false
}

class UdpMessageWrapper(val message: Message, val ip: String, val port: Int)

open class BaseResponse : Message() {
    var resultType = 0
    var failReason: String? = null
}

class CloseBaseResponse : Message() {
    var type = 0
}

class WindowSize : Message() {
    var screenWidth = 0
    var screenHeight = 0
}

class LcxServerResponse : Message() {
    var lcxServerIp = ""
    var lcxServerPort = 0
}
