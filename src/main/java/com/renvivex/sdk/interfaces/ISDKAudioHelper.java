/*
 * Declares the audio control contract an implementation must provide. It covers volume, channel,
 * balance, mute, treble and surround, sound-mode presets, total volume mode, speaker and line-out
 * routing, and automatic volume, plus deprecated legacy setters. Many setters report success as a
 * boolean. The mute, output-type, surround, total-volume-mode and line-out setters return void, so
 * only the boolean ones let a caller check the outcome. The nested enums supply the values for the
 * enum-typed getter and setter pairs, and AudioListener is the type the deprecated register and
 * unregister pair accepts.
 */
package com.renvivex.sdk.interfaces;

import android.content.Context;

/**
 * 音频控制接口
 */
public interface ISDKAudioHelper {

    // ============ 音量 ============

    /**
     * 获取当前音量
     */
    int getVolume();

    /**
     * 设置音量
     */
    boolean setVolume(int volume);

    /**
     * 获取声道
     */
    int getChannel();

    /**
     * 设置声道
     */
    boolean setChannel(int channel);

    // ============ 静音 ============

    boolean isMuted();

    /**
     * Returns nothing, so confirming the change means reading isMuted afterwards.
     */
    void setMute(boolean mute);

    // ============ 均衡器/音效（旧版 API）============

    @Deprecated
    boolean setEqualizerValue(short value);

    @Deprecated
    boolean setBassLegacy(short bassValue);

    @Deprecated
    boolean setSurroundLegacy(short surroundValue);

    // ============ 扬声器 / 输出 ============

    /**
     * 检查扬声器是否启用
     */
    boolean isSpeakerEnabled();

    SDKSoundOutputType getSoundOutputType();

    void setSoundOutputType(SDKSoundOutputType outputType);

    boolean isHeadphoneConnected();

    /**
     * 获取音频平衡
     */
    int getBalance();

    boolean setBalance(int balance);

    /**
     * These legacy forms take a Context, whereas getSoundMode and applySoundMode below take none.
     */
    @Deprecated
    SDKSoundMode getSoundModeLegacy(Context context);

    @Deprecated
    boolean setSoundModeLegacy(Context context, SDKSoundMode soundMode);

    @Deprecated
    boolean setVolumeLegacy(Context context, int volume);

    // ============ PEQ / 均衡器 ============

    /**
     * 应用音效模式
     */
    boolean applySoundMode(SDKSoundMode soundMode);

    SDKSoundMode getSoundMode();

    // ============ 音效 ============

    /**
     * 设置高音级别
     */
    boolean setTrebleLevel(int treble);

    /**
     * 获取高音级别
     */
    int getTreble();

    void setSurroundEnabled(boolean enabled);

    // ============ 总音量模式 ============

    SDKTotalVolumeMode getTotalVolumeMode();

    void setTotalVolumeMode(SDKTotalVolumeMode mode);

    // ============ 音频输出源 ============

    SDKLineOutSource getLineOutSource();

    void setLineOutSource(SDKLineOutSource outSource);

    // ============ 高级控制 ============

    /**
     * 设置输出路由
     */
    boolean setOutputRouting(boolean internalSpeaker, boolean externalAmp);

    // ============ 模式 ============

    /**
     * 启用或禁用自动音量模式
     */
    boolean setAutoVolume(boolean enable_autovolume);

    // ============ 监听 ============

    @Deprecated
    void registerCallback(AudioListener listener);

    @Deprecated
    void unregisterCallback(AudioListener listener);

    // ============ 枚举 ============

    enum SDKSoundMode {
        /**
         * Ordinals run from AMP_PEQ_STANDARD at 0 to AMP_PEQ_CUSTOM at 4. Inserting or reordering
         * constants shifts ordinal() and compareTo results for every later constant.
         */
        AMP_PEQ_STANDARD,
        AMP_PEQ_MOVIE,
        AMP_PEQ_CLASSROOM,
        AMP_PEQ_MEETING,
        AMP_PEQ_CUSTOM
    }

    enum SDKTotalVolumeMode {
        NORMAL,
        NIGHT,
        OFF
    }

    enum SDKSoundOutputType {
        INTERNAL,
        EXTERNAL,
        BOTH,
        LINE_OUT
    }

    enum SDKLineOutSource {
        EARPHONE,
        LINE_OUT
    }

    // ============ 监听器 ============
    abstract class AudioListener {
        /**
         * The body is empty, so a subclass overrides onChanged only if it wants the notification.
         * Because the class is abstract, it must still be subclassed, for example anonymously,
         * before an instance exists.
         */
        public void onChanged() {

        }
    }
}
