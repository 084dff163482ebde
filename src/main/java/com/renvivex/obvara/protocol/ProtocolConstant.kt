package com.renvivex.obvara.protocol

import com.renvivex.obvara.protocol.connect.*
import com.renvivex.obvara.protocol.file.wildshare.*
import com.renvivex.obvara.protocol.remotedesktop.*

/**
 * Message class of each (commandType, commandId) pair, both directions. Replies are request id + 100.
 */
object ProtocolConstant {

    private val classes = HashMap<Int, Class<out Message>>()

    init {
        // 1: connection and control
        put(1, 1, ConnectRequest::class.java)
        put(1, 5, FullScreenMessage::class.java)
        put(1, 13, Message::class.java)
        put(1, 15, BaseGranted::class.java)
        put(1, 18, LockModeChangeMessage::class.java)
        put(1, 0x42, FlexibleMessage::class.java)
        put(1, 0x43, FlexibleMessage::class.java)
        put(1, 101, ConnectResponse::class.java)
        put(1, 102, Message::class.java)
        put(1, 105, FullScreenMessage::class.java)
        put(1, 106, WindowCount::class.java)
        put(1, 109, ActiveState::class.java)
        put(1, 110, LockState::class.java)
        put(1, 111, UndefinedMessage::class.java)
        put(1, 112, BaseGranted::class.java)
        put(1, 113, Message::class.java)
        put(1, 118, LockModeChangeMessage::class.java)
        // 4: remote desktop
        put(4, 1, WindowSize::class.java)
        put(4, 2, CastStartRequest::class.java)
        put(4, 3, Message::class.java)
        put(4, 5, MarkStateMessage::class.java)
        put(4, 6, MarkModeMessage::class.java)
        put(4, 101, RemoteDesktopResponse::class.java)
        put(4, 103, CloseBaseResponse::class.java)
        // 9: wildshare file share
        put(9, 1, FileShareMessage::class.java)
        put(9, 2, ProgressMessage::class.java)
        put(9, 3, FileShareCommand::class.java)
        put(9, 101, FileShareUploadResponse::class.java)
        put(9, 102, TransferResultMessage::class.java)
        put(9, 103, FileShareCommand::class.java)
    }

    private fun key(commandType: Int, commandId: Int) = (commandType and 0xFF shl 8) or (commandId and 0xFF)

    private fun put(commandType: Int, commandId: Int, clazz: Class<out Message>) {
        classes[key(commandType, commandId)] = clazz
    }

    /**
     * Throws IllegalArgumentException for a pair that has no class.
     */
    fun getClass(commandType: Int, commandId: Int): Class<out Message> = classes[key(commandType, commandId)]
        ?: throw IllegalArgumentException("unknown command $commandType/$commandId")
}
