/*
 * Exposes a native congestion controller to Kotlin. Every method is an external JNI binding
 * implemented in the library loaded by the companion object, so no Kotlin logic runs between
 * calls. Callers set bitrate bounds, initialise the delay-based estimator and feed it packet
 * feedback and network timing. They then poll the resulting bitrate, frame-drop and send-time
 * values.
 */
package com.evrebex.libcongestioncontroller

import com.evrebex.libcongestioncontroller.model.CtcpPackage
import com.evrebex.libcongestioncontroller.model.NetworkTimePacket

class CongestionController {

    /**
     * 开启网络监视
     */
    external fun initialNetworkMonitor(networkChangeCallback: NetworkChangeCallback)

    /**
     * 停止网络监视
     */
    external fun resetNetworkMonitor()

    /**
     * 更新所有的网络状态
     */
    external fun updateNetworkMonitor(networkTimePacket: NetworkTimePacket)

    /**
     * 设置视频的最低码率
     */
    external fun setMinBitrate(kbps:Long)

    /**
     * 设置视频的最高码率
     */
    external fun setMaxBitrate(kbps:Long)

    /**
     * 设置码率改变最小间隔
     */
    external fun setMinBitrateChangedMs(changedMs:Int)


    /**
     * 初始化码率控制器
     */
    external fun initDelayBasedBwe(kbps:Long):Int

    /**
     * 重置码率控制器
     */
    external fun resetDelayBasedBwe()


    /**
     * 给码率算法返回一个包信息
     */
    external fun incomingPacketFeedbackVector(ctcpPackage: CtcpPackage)


    /**
     *  获取码率
     */
    external fun getNewBitrateKbps():Long


    /**
     * 获取是否需要丢帧
     */
    external fun dropFrameMs():Int

    /**
     * 获取最新的包调整至时间
     */
    external fun ctcpPackageSendMs():Int

    external fun getDebugLog():String


    external fun calculateCastTimeMs(startCastTime: Long,commandReceiveTime: Long,firstFrameTime: Long,receiveResponseTime: Long):Int


    /**
     * A native method that is implemented by the 'libcongestioncontroller' native library,
     * which is packaged with this application.
     */
    external fun stringFromJNI(): String



    /**
     * The static initialiser loads the native library the first time the class is used, before any
     * external method can run; if loading fails, that first use throws.
     */
    companion object {
        // Used to load the 'libcongestioncontroller' library on application startup.
        init {
            System.loadLibrary("libcongestioncontroller")
        }
    }
}
