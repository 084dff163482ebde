/*
 * Declares the picture control contract. It covers brightness, contrast, saturation, hue,
 * sharpness, tint, noise reduction, edge enhancement, colour temperature, gamma, picture mode and
 * style, backlight, solution and resolution, and HDR and eco settings. It also has per-source
 * queries keyed by ISDKSourceHelper.SDKSourceItem. Many setters take an int and report success as
 * a boolean, while some return void, such as setPictureTint, setGamma and setFilmMode. The nested
 * enums define the values for the mode, gamma, colour-temperature and solution methods.
 */
package com.renvivex.sdk.interfaces;

import com.renvivex.sdk.model.SDKPictureConfigurable;
import com.renvivex.sdk.model.SDKPictureInfo;

import java.util.Map;

import callback.ResponseCallback;

/**
 * 图像管理接口
 */
public interface ISDKPictureHelper {

    // ============ 图像状态 ============

    /**
     * 获取亮度
     */
    int getBrightness();

    boolean setPictureBoost(int brightness);

    /**
     * 获取对比度
     */
    int getContrast();

    boolean setDemoMode(int contrast);

    /**
     * 获取饱和度
     */
    int getSaturation();

    boolean setPictureLevel(int saturation);

    /**
     * 获取色相
     */
    int getHue();

    boolean setDisplayMode(int hue);

    /**
     * 设置锐度
     */
    boolean setSharpnessLevel(int sharpness);

    /**
     * 获取锐度
     */
    int getSharpness();

    /**
     * 设置色相限制
     */
    boolean setHueLimit(int hueLimit);

    /**
     * 获取显示模式
     */
    int getDisplayMode();

    /**
     * The deprecated legacy setters here mostly take a short and return boolean, unlike the
     * int-taking current setters.
     */
    @Deprecated
    boolean setDynamicLegacy(short dynamicValue);

    int getTintLevel();

    void setPictureTint(int value);

    /**
     * 重置设置
     */
    void resetPicture();

    /**
     * 保存图像
     */
    void savePicture();

    int getColorDepth();

    @Deprecated
    boolean setContrastLegacy(short contrastValue);

    int getZoomLevel();

    int getPanelMode();

    @Deprecated
    boolean setBlueLegacy(short blueValue);

    /**
     * Unlike the short-valued legacy setters, these two take an int and return void.
     */
    @Deprecated
    void setBrightnessLegacy(int value);

    @Deprecated
    void setBacklightLegacy(int value);

    /**
     * 获取噪点降低
     */
    int getNoiseReduction();

    /**
     * 设置噪点降低
     */
    boolean setNoiseLevel(int level);

    /**
     * 获取边缘增强
     */
    int getEdgeEnhance();

    /**
     * 设置边缘增强
     */
    boolean setEdgeEnhance(int level);

    int getMotionLevel();

    @Deprecated
    boolean setGammaLegacy(short gammaValue);

    /**
     * 获取颜色温度
     */
    SDKColorTemp getColorTemp();

    /**
     * 设置颜色温度
     */
    boolean setColorTempIndex(int colorTemp);

    /**
     * 获取图像模式
     */
    SDKPictureMode getPictureMode();

    /**
     * 重置图像模式
     */
    void resetPictureMode();

    /**
     * 设置图像模式
     */
    boolean setPictureModeIndex(int pictureModeIndex);

    /**
     * 获取各图像模式的状态
     */
    Map<SDKPictureMode, Boolean> getPictureModeStates();

    /**
     * 设置图像模式
     */
    boolean setPictureMode(SDKPictureMode pictureMode);

    /**
     * 检查是否启用动态对比度
     */
    boolean isDynamicContrast();

    boolean isLowBlue();

    /**
     * 设置 Gamma 模式
     */
    void setGamma(SDKGammaMode gammaMode);

    /**
     * 设置电影模式
     */
    void setFilmMode(boolean enabled);

    /**
     * 检查是否检测到电影模式
     */
    boolean isFilmDetected();

    /**
     * Returns an SDKPictureInfo model object rather than a single int.
     */
    SDKPictureInfo getPictureInfo();

    int getColorRange();

    /**
     * 检查是否启用 HDR
     */
    boolean isHdrEnabled();

    void setColorLevel(int sourceId);

    /**
     * 获取指定源的图像配置
     */
    SDKPictureConfigurable getSourceConfig(ISDKSourceHelper.SDKSourceItem sourceItem);

    /**
     * 设置节能模式
     */
    boolean setEcoMode(boolean healthyEye);

    /**
     * 检查节能模式是否启用
     */
    boolean isEcoMode();

    boolean isPictureOn();

    boolean isAutoAdjust();

    SDKSolution getSolution();

    void setResolution(SDKSolution sdkSolution);

    /**
     * 检查源是否启用
     */
    boolean isSourceEnabled(ISDKSourceHelper.SDKSourceItem sourceItem);

    /**
     * 设置黑电平
     */
    boolean setBlackLevel(int redWBValue);

    /**
     * 检查是否为鲜艳模式
     */
    boolean isVividMode();

    /**
     * These per-source queries all take an ISDKSourceHelper.SDKSourceItem, so this interface
     * depends on that enum's constants.
     */
    boolean isSourceSupported(ISDKSourceHelper.SDKSourceItem sourceItem);

    /**
     * The no-argument isSourceMuted here and the one-argument form further down are overloads; the
     * compiler picks between them by whether an SDKSourceItem is passed.
     */
    boolean isSourceMuted();

    boolean isSourceLocked(ISDKSourceHelper.SDKSourceItem sourceItem);

    boolean isSourceRemovable(ISDKSourceHelper.SDKSourceItem sourceItem);

    boolean setActiveSource(ISDKSourceHelper.SDKSourceItem sourceItem);

    boolean isSourceAvailable(ISDKSourceHelper.SDKSourceItem sourceItem);

    boolean isSourceHidden(ISDKSourceHelper.SDKSourceItem sourceItem);

    boolean isSourceSelected(ISDKSourceHelper.SDKSourceItem sourceItem);

    /**
     * 获取颜色温度对应的值
     */
    int[] getColorTempValues(SDKColorTemp colorTemp);

    /**
     * Picture style is a plain int here and is read back through getPictureStyle.
     */
    boolean setPictureStyle(int style);

    /**
     * 设置颜色温度
     *
     * @param sdkColorTemp 颜色温度
     */
    boolean setColorTemp(SDKColorTemp sdkColorTemp);

    boolean isLocalDimming();

    boolean isPictureFrozen();

    boolean isSourceMuted(ISDKSourceHelper.SDKSourceItem sourceItem);

    /**
     * All three gains are set in one call, and the single boolean result covers them together.
     */
    boolean setRgbGain(int red, int green, int blue);

    boolean setPictureEnabled(boolean value);

    int getPictureStyle();

    boolean isSourceReady();

    /**
     * 设置自动背光
     */
    void setAutoBacklight(boolean value);

    /**
     * 获取背光级别
     */
    int getBacklightLevel();

    /**
     * 设置背光级别
     */
    boolean setBacklightLevel(int level);

    /**
     * 获取分辨率
     */
    int getResolution();

    /**
     * 检查图像是否已锁定
     */
    boolean isPictureLocked();

    /**
     * 获取亮度模式
     */
    int getBrightnessMode();

    int getPictureLimit();

    /**
     * 设置 Gamma 索引
     */
    boolean setGammaIndex(int gammaIndex);

    boolean isAutoPicture();

    boolean isPictureMuted();

    // ============ 方法 ============

    boolean isPictureSupported();

    /**
     * 设置图像回调
     */
    void setPictureCallback(ResponseCallback listener);

    // ============ 监听 ============

    @Deprecated
    void registerPictureListener(PictureListener pictureListener);

    /**
     * PICTURE_NORMAL is ordinal 0 and PICTURE_USER is ordinal 4. getPictureModeStates is keyed by
     * these constants, so its map can hold at most five non-null keys.
     */
    enum SDKPictureMode {
        PICTURE_NORMAL,
        PICTURE_DYNAMIC,
        PICTURE_VIVID,
        PICTURE_SOFT,
        PICTURE_USER
    }

    /**
     * FIRST through FIFTH take ordinals 0 to 4, and NONE comes last at 5.
     */
    enum SDKGammaMode {
        FIRST,
        SECOND,
        THIRD,
        FOURTH,
        FIFTH,
        NONE
    }

    /**
     * Ordinals run COOL 0, NATURE 1, WARM 2 and USER 3; getColorTempValues takes one of these and
     * returns an int array.
     */
    enum SDKColorTemp {
        MS_COLOR_TEMP_COOL,
        MS_COLOR_TEMP_NATURE,
        MS_COLOR_TEMP_WARM,
        MS_COLOR_TEMP_USER
    }

    /**
     * Used by getSolution and setResolution; SOLUTION_P2P is ordinal 2.
     */
    enum SDKSolution {
        SOLUTION_16_9,
        SOLUTION_4_3,
        SOLUTION_P2P
    }

    /**
     * With three abstract methods this is not a functional interface. An implementer must supply
     * onStart, onStop and onChange, and a lambda cannot be used.
     */
    interface PictureListener {
        void onStart();

        void onStop();

        void onChange();
    }
}
