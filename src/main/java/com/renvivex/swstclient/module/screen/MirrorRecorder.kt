/*
 * Measures how long screen mirroring takes to start and reports it as a statistics event. One
 * shared map holds client timestamps. recordProcessStart clears the map and stamps the UI start,
 * and recordSendStartCommand stamps the moment the start command is sent. receiveServerResponse
 * then combines both stamps with the server's reported times. Calls must come in that order: a
 * response that arrives while either stamp is missing is dropped without any report.
 */
package com.renvivex.swstclient.module.screen

import androidx.collection.ArrayMap
import com.evrebex.libcongestioncontroller.CongestionController
import com.renvivex.obvara.protocol.screen.MirrorStartStatisticsMessage
import com.renvivex.log.loglib.Logger
import com.renvivex.swstclient.module.base.util.StatisticsUtil

object MirrorRecorder {

    private const val TAG = "MirrorRecorder"

    /**
     * Created on the first response that has both stamps, then reused for every later report.
     */
    private var congestionController: CongestionController? = null

    private const val KEY_CLICK_UI_START = "click_ui_start"

    private const val KEY_SEND_START_COMMAND = "send_start_command"

    //性能记录
    private val processRecord = ArrayMap<String, Long>()

    /**
     * Only recordProcessStart calls this, so a new start also wipes any send stamp left from an
     * earlier attempt.
     */
    private fun reset() {
        processRecord.clear()
    }

    /**
     * Overwrites any earlier send stamp. If it runs before recordProcessStart, the reset there
     * erases it.
     */
    fun recordSendStartCommand() {
        processRecord[KEY_SEND_START_COMMAND] = System.currentTimeMillis()
        Logger.log(TAG, "recordSendStartCommand: time = ${processRecord[KEY_SEND_START_COMMAND]}")
    }

    fun receiveServerResponse(
        mirrorStartStatisticsMessage: MirrorStartStatisticsMessage,
        receiveResponseTime: Long
    ) {
        // Both stamps must exist. For example, a send stamp recorded without a UI start makes this
        // return with nothing logged or reported.
        processRecord[KEY_CLICK_UI_START] ?: return
        processRecord[KEY_SEND_START_COMMAND] ?: return
        if (congestionController == null) {
            congestionController = CongestionController()
        }
        // Combines the client's UI start stamp and receiveResponseTime with the two server-side
        // times to get the total time until a frame is shown.
        val mirrorShowFrameTime = congestionController!!.calculateCastTimeMs(
            processRecord[KEY_CLICK_UI_START]!!,  //UI开始
            mirrorStartStatisticsMessage.receiveStartCommandTime, //收到开始指令
            mirrorStartStatisticsMessage.firstFrameRenderedTime,
            receiveResponseTime
        )
        // Server-only span from receiving the command to the first rendered frame: received at
        // 1000 and rendered at 1350 gives 350.
        val serverHandleTime =
            mirrorStartStatisticsMessage.firstFrameRenderedTime - mirrorStartStatisticsMessage.receiveStartCommandTime
        // Server span from the first codec input to the first rendered frame.
        val serverFirstFrameRenderTime =
            mirrorStartStatisticsMessage.firstFrameRenderedTime - mirrorStartStatisticsMessage.firstInputCodecTime
        //客户端等待时长
        val clientWaitTime =
            processRecord[KEY_SEND_START_COMMAND]!! - processRecord[KEY_CLICK_UI_START]!!
        Logger.log(
            TAG,
            "receiveServerResponse: mirrorShowFrameTime = $mirrorShowFrameTime serverHandleTime = $serverHandleTime serverFirstFrameRenderTime = $serverFirstFrameRenderTime clientWaitTime = $clientWaitTime"
        )
        // Sends the server's identifying fields together with the four durations as one event. The
        // map is not cleared afterwards, so a repeated response reuses the same stamps.
        StatisticsUtil.onEvent(
            "client_quality_show_frame_time",
            mapOf(
                "server_version" to mirrorStartStatisticsMessage.serverVersion,
                "server_device_version" to mirrorStartStatisticsMessage.serverDeviceVersion,
                "server_device_customer" to mirrorStartStatisticsMessage.serverDeviceCustomer,
                "server_device_board" to mirrorStartStatisticsMessage.serverDeviceBoard,
                "total_time" to mirrorShowFrameTime,
                "server_handle_time" to serverHandleTime,
                "first_frame_rendered_time" to serverFirstFrameRenderTime,
                "client_wait_time" to clientWaitTime
            )
        )
    }

    /**
     * Starts each measurement cycle. It must run before recordSendStartCommand, or that stamp is
     * lost in the reset.
     */
    fun recordProcessStart() {
        reset()
        processRecord[KEY_CLICK_UI_START] = System.currentTimeMillis()
        Logger.log(TAG, "recordProcessStart: time = ${processRecord[KEY_CLICK_UI_START]}")
    }
}
