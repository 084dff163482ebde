/*
 * Declares a deprecated contract for a video recorder. It covers setting and reading its network
 * settings, setting its state, toggling audio, and start, stop, pause, save, clear, reset, lock
 * and unlock actions. Because the whole interface carries @Deprecated, each reference to it draws
 * a deprecation warning. The nested state enum and network info class are the types its state and
 * network methods exchange.
 */
package com.renvivex.sdk.interfaces;

import com.renvivex.sdk.internal.model.SDKParsable;

/**
 * 视频录制接口 - 已弃用
 */
@Deprecated
public interface ISDKVideoRecorderHelper {

    // ============ 控制 ============

    /**
     * 设置网络信息
     *
     * @param networkInfo 网络信息
     */
    void setNetworkInfo(SDKVideoRecorderNetworkInfo networkInfo);

    /**
     * 设置视频录制器状态
     *
     * @param state 视频录制器状态
     */
    void setRecorderState(SDKVideoRecorderState state);

    /**
     * 设置音频启用/禁用
     *
     * @param enabled 是否启用音频
     */
    void setAudioEnabled(boolean enabled);

    void start();

    void stopRecording();

    /**
     * 清除所有录制
     */
    void clearRecordings();

    /**
     * 保存录制
     */
    void saveRecording();

    void pause();

    void resetRecorder();

    void unlock();

    void lock();

    SDKVideoRecorderNetworkInfo getNetworkInfo();

    // ============ 枚举 ============

    enum SDKVideoRecorderState {
        /**
         * Nine states, with ordinals from OFF at 0 through ERROR at 8.
         */
        OFF,
        BOOTING,
        ON,
        STARTING,
        START,
        PAUSE,
        COMPLETED,
        CLOSING,
        ERROR
    }

    /**
     * A class declared inside an interface is implicitly static, so it is created without any
     * enclosing instance. Its four public string fields can be read and changed directly.
     */
    class SDKVideoRecorderNetworkInfo implements SDKParsable {
        public String ip;
        public String mask;
        public String gateWay;
        public String dns;
        /**
         * Leaves ip, mask, gateWay and dns all null.
         */
        public SDKVideoRecorderNetworkInfo() {
        }

        /**
         * Stores the four values as given with no checks, so null or malformed strings pass
         * straight through.
         */
        public SDKVideoRecorderNetworkInfo(String ip, String mask, String gateWay, String dns) {
            this.ip = ip;
            this.mask = mask;
            this.gateWay = gateWay;
            this.dns = dns;
        }
    }
}
