/*
 * Maps each command pair to the Message subclass that its JSON body is parsed into, so a decoder
 * can go from a frame's type and id bytes to a typed object. The table is built once in init
 * through put, keyed by key's packing of the pair into one Int, and read only through getClass,
 * which throws for an unregistered pair; bufferToFrame catches that and drops the frame. Many ids
 * share one class, so handlers must branch on commandId, not on the class alone.
 */
package com.renvivex.obvara.protocol

import com.renvivex.obvara.protocol.connect.*
import com.renvivex.obvara.protocol.controller.*
import com.renvivex.obvara.protocol.file.wildshare.*
import com.renvivex.obvara.protocol.remotedesktop.*

/**
 * Message class of each (commandType, commandId) pair, both directions. Replies are request id + 100.
 */
object ProtocolConstant {

    // One entry per pair, filled only from init and only read afterwards.
    private val classes = HashMap<Int, Class<out Message>>()

    init {
        // 1: connection and control
        put(1, 1, ConnectRequest::class.java)
        put(1, 5, FullScreenMessage::class.java)
        // A pair mapped to bare Message has no body fields of its own; the command itself is the
        // signal.
        put(1, 13, Message::class.java)
        put(1, 15, BaseGranted::class.java)
        put(1, 18, LockModeChangeMessage::class.java)
        // 0x42 and 0x43 (ids 66 and 67) both take a FlexibleMessage, whose payload string holds a
        // further JSON object such as ChromeOSEnv.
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
        put(1, 114, BaseGranted::class.java)
        put(1, 118, LockModeChangeMessage::class.java)
        // 3: audio and video (1 transmission, 2 play, 3 pause, 4 volume, 5 seek, 6 exit, 7 change url,
        // 15 relay address; 106 receiver exit, 108 play time, 109 finished, 110 failed, 111 paused, 112 playing)
        put(3, 1, AvTransmission::class.java)
        for (id in intArrayOf(2, 3, 6, 7, 15, 106, 109, 111, 112)) put(3, id, Message::class.java)
        put(3, 4, AvVolume::class.java)
        put(3, 5, AvProgress::class.java)
        // Under the +100 rule these answer 3/1, 3/2 and 3/5, with only resultType and failReason.
        for (id in intArrayOf(101, 102, 105)) put(3, id, BaseResponse::class.java)
        put(3, 108, AvPlayTime::class.java)
        put(3, 110, AvFailure::class.java)
        // Like 2/115 and 8/115, this answers the relay-address request 15 with a host and a port.
        put(3, 115, LcxServerResponse::class.java)
        // 4: remote desktop
        put(4, 1, WindowSize::class.java)
        put(4, 2, CastStartRequest::class.java)
        put(4, 3, Message::class.java)
        put(4, 4, RemoteTouchMessage::class.java)
        put(4, 5, MarkStateMessage::class.java)
        put(4, 6, MarkModeMessage::class.java)
        put(4, 101, RemoteDesktopResponse::class.java)
        // 4/103, 6/103 and 2/106 all carry a CloseBaseResponse with its single type field.
        put(4, 103, CloseBaseResponse::class.java)
        // 6: remote controller
        put(6, 1, ControlStartRequest::class.java)
        put(6, 2, Message::class.java)
        put(6, 3, MouseMoveMessage::class.java)
        put(6, 4, MouseKeyMessage::class.java)
        put(6, 5, MouseScrollMessage::class.java)
        put(6, 6, KeyMessage::class.java)
        // 6/6, 6/7 and 6/8 share KeyMessage; only the id tells whether code is a direction, a
        // volume step or a function key.
        put(6, 7, KeyMessage::class.java)
        put(6, 8, KeyMessage::class.java)
        put(6, 101, BaseResponse::class.java)
        put(6, 103, CloseBaseResponse::class.java)
        // 2: photo
        for (id in intArrayOf(2, 15)) put(2, id, Message::class.java)
        // Groups need not come in order, since each pair has its own key.
        put(2, 1, PhotoPlay::class.java); put(2, 101, BaseResponse::class.java); put(2, 102, PhotoUploadResult::class.java)
        for (id in intArrayOf(103, 104)) put(2, id, PhotoView::class.java)
        put(2, 106, CloseBaseResponse::class.java); put(2, 115, LcxServerResponse::class.java)
        // 5: screen mirroring and preview
        put(5, 1, com.renvivex.obvara.protocol.screen.MirrorStartRequest::class.java)
        put(5, 2, Message::class.java)
        put(5, 4, Message::class.java)
        // Screen classes are named in full because their package is not imported here.
        put(5, 5, com.renvivex.obvara.protocol.screen.EncodeParamsMessage::class.java)
        put(5, 6, com.renvivex.obvara.protocol.screen.EncodeParamsMessage::class.java)
        // Five ids share StreamValueMessage's single float; what it means depends on the id.
        for (id in intArrayOf(3, 7, 8, 9, 12)) put(5, id, com.renvivex.obvara.protocol.screen.StreamValueMessage::class.java)
        put(5, 10, Message::class.java)
        put(5, 13, com.renvivex.obvara.protocol.screen.PreviewRequest::class.java)
        put(5, 14, Message::class.java)
        put(5, 15, com.renvivex.obvara.protocol.screen.MirrorStartStatisticsMessage::class.java)
        put(5, 101, com.renvivex.obvara.protocol.screen.MirrorStartResponse::class.java)
        // 7: camera (1 start, 2 exit, 3 clarity; 5 resolution, 10 key frame, 12 exit reason, 101 start answer, 106 receiver closed)
        put(7, 1, CameraStartRequest::class.java); put(7, 3, CameraClarity::class.java); put(7, 101, CameraStartResponse::class.java)
        for (id in intArrayOf(2, 10, 106)) put(7, id, Message::class.java)
        put(7, 5, com.renvivex.obvara.protocol.screen.EncodeParamsMessage::class.java)
        put(7, 12, com.renvivex.obvara.protocol.screen.StreamValueMessage::class.java)
        // 8: documents (1 upload, 2 cancel, 3 offer, 7 file received, 15 relay address; 101 result, 102 accepted, 103 asked, 107 file offered)
        for (id in intArrayOf(1, 3, 103)) put(8, id, DocumentUpload::class.java)
        for (id in intArrayOf(2, 15, 102)) put(8, id, Message::class.java)
        put(8, 101, DocumentUploadResult::class.java); put(8, 115, LcxServerResponse::class.java)
        // 8/7 and 8/107 share DocumentTransfer, just as the upload, offer and ask (8/1, 8/3,
        // 8/103) share DocumentUpload.
        for (id in intArrayOf(7, 107)) put(8, id, DocumentTransfer::class.java)
        // 9: wildshare file share
        put(9, 1, FileShareMessage::class.java)
        put(9, 2, ProgressMessage::class.java)
        put(9, 3, FileShareCommand::class.java)
        put(9, 101, FileShareUploadResponse::class.java)
        put(9, 102, TransferResultMessage::class.java)
        put(9, 103, FileShareCommand::class.java)
    }

    // Packs the pair as type * 256 + id after masking each to 8 bits: 3/108 gives 768 + 108 = 876.
    // The mask makes a sign-extended byte match its unsigned value, so id byte -1 and id 255 give
    // the same key.
    private fun key(commandType: Int, commandId: Int) = (commandType and 0xFF shl 8) or (commandId and 0xFF)

    // A later put of the same pair replaces the earlier class.
    private fun put(commandType: Int, commandId: Int, clazz: Class<out Message>) {
        classes[key(commandType, commandId)] = clazz
    }

    /**
     * Throws IllegalArgumentException for a pair that has no class.
     */
    fun getClass(commandType: Int, commandId: Int): Class<out Message> = classes[key(commandType, commandId)]
        ?: throw IllegalArgumentException("unknown command $commandType/$commandId")
}
