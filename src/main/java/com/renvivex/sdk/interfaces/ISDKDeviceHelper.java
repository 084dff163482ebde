/*
 * Declares the device and system settings contract. It covers power state, standby, sleep and
 * wake, screen and backlight, the remote and touch, key, panel and child locks. It also covers
 * HDMI output format and resolution, USB connection and routing, LEDs, and maintenance actions
 * such as reboot, cache clear and reset. Many settings come as getter and setter pairs, but some
 * have no reading method here, for example setWolEnabled, setRemoteEnabled and setChildLock. The
 * two nested enums give the values for the power-state and HDMI-resolution pairs, while the HDMI
 * output format and USB source types come from the model package.
 */
package com.renvivex.sdk.interfaces;

import com.renvivex.sdk.model.SDKHDMIOutFormat;
import com.renvivex.sdk.model.SDKLedInfo;
import com.renvivex.sdk.model.SDKUSBSource;
import com.renvivex.sdk.model.SDKUsbItem;

import java.util.List;

/**
 * 设备管理接口 - 系统设置
 */
public interface ISDKDeviceHelper {

    // ============ 电源管理 ============

    /**
     * 设置电源状态
     */
    void setPowerState(SDKPowerState powerState);

    /**
     * 获取电源状态
     */
    SDKPowerState getPowerState();

    /**
     * 检查电源是否开启
     */
    boolean isPowerOn();

    /**
     * 检查待机是否启用
     */
    boolean isStandbyEnabled();

    /**
     * 设置自动待机启用/禁用
     */
    void setAutoStandby(boolean isAutoStandby);

    /**
     * 获取自动待机启用/禁用
     */
    boolean isAutoStandby();

    /**
     * 设置唤醒局域网启用/禁用
     */
    void setWolEnabled(boolean isWOL);

    /**
     * 检查休眠模式是否启用
     */
    boolean isSleepEnabled();

    /**
     * 检查设备是否处于休眠状态
     */
    @Deprecated
    boolean isSleeping();

    /**
     * 设置休眠模式启用/禁用
     */
    void setSleepEnabled(boolean isSleeping);

    /**
     * wakeUp and standby take no argument and return nothing, so the call itself reports no
     * outcome.
     */
    void wakeUp();

    void standby();

    /**
     * 设置自动更新
     */
    void setAutoUpdate(boolean autoUpdate);

    /**
     * 检查屏幕是否亮起
     */
    boolean isScreenOn();

    /**
     * 设置屏幕亮起禁用/启用
     */
    void setScreenOn(boolean isScreenOn);

    // ============ 设备控制 ============

    /**
     * 设置红外遥控启用/禁用
     */
    void setRemoteEnabled(boolean isRemoteControlEnabled);

    /**
     * 检查 OTG 是否启用
     */
    boolean isOtgEnabled();

    /**
     * 设置 OTG 启用/禁用
     */
    void setOtgEnabled(boolean isOtg);

    /**
     * 检查是否启用 HDMI CEC
     */
    boolean isHdmiCecEnabled();

    @Deprecated
    boolean isTouchEnabled();

    /**
     * This setter is current, while its reading counterpart isTouchEnabled is marked deprecated.
     */
    void setTouchEnabled(boolean isTouchEnabled);

    void setKeyLock(boolean isKeyLock);

    /**
     * 设置面板锁
     */
    void setPanelLock(boolean lock, boolean save);

    /**
     * 检查面板是否锁定
     */
    boolean isPanelLocked();

    /**
     * 设置子锁
     */
    void setChildLock(boolean isChildLock);

    // ============ HDMI 输出设置 ============

    SDKHDMIOutFormat getHdmiOutFormat();

    /**
     * The format type comes from the model package, unlike the resolution type, which is the
     * nested SDKHdmiOutResolution enum below.
     */
    void setHdmiOutFormat(SDKHDMIOutFormat hdmiOutFormat);

    /**
     * 获取 HDMI 输出分辨率
     */
    SDKHdmiOutResolution getHdmiOutResolution();

    void setHdmiOutResolution(SDKHdmiOutResolution sdkHdmiOutResolution);

    // ============ USB ============

    /**
     * 检查 USB 设备是否已连接
     */
    boolean isUsbConnected();

    /**
     * 选择 USB 源
     */
    void selectUsbSource(SDKUSBSource source);

    /**
     * 设置 USB 优先级
     */
    void setUsbPriority(SDKUSBSource source);

    SDKUSBSource getUsbPriority();

    void setUsbMode(SDKUSBSource sdkusbSource);

    void setUsbOutput(SDKUSBSource sdkusbSource);

    /**
     * 获取 USB 设备列表
     */
    List<SDKUsbItem> getUsbItems();

    /**
     * Several methods in this section return an SDKUSBSource under different names: priority, in,
     * out, current, source, target, route and default. Each is a separate method with its own
     * setter or none, so their results need not agree.
     */
    SDKUSBSource getUsbInSource();

    void setUsbRouting(SDKUSBSource target);

    SDKUSBSource getUsbOutSource();

    SDKUSBSource getCurrentUsbSource();

    /**
     * 获取 USB 源
     */
    SDKUSBSource getUsbSource();

    /**
     * 获取 USB 目标
     */
    SDKUSBSource getUsbTarget();

    /**
     * 设置 USB 目标
     */
    void setUsbTarget(SDKUSBSource source);

    /**
     * 获取 USB 路由模式
     */
    SDKUSBSource getUsbRoute();

    /**
     * 设置 USB 路由模式
     */
    void setUsbRoute(SDKUSBSource usbSource);

    /**
     * 清除 USB 信号路由
     */
    void clearUsbSource();

    /**
     * 检查是否支持该系统
     */
    boolean isSupported();


    /**
     * 重启机器
     */
    void reboot();

    /**
     * 清除缓存
     */
    void clearCache();

    /**
     * 重置机器
     */
    void resetDevice();

    /**
     * 检查是否由 USB 启动
     */
    boolean isBootFromUsb();

    void setLedInfo(SDKLedInfo sdkLedInfo);

    /**
     * Both legacy LED switches take two booleans, whereas setLedInfo above takes a single
     * SDKLedInfo.
     */
    @Deprecated
    void setLedAndBeep(boolean enable, boolean enableBeep);

    @Deprecated
    void setLedEnabled(boolean enable, boolean boost);

    /**
     * Declared separately from resetDevice, so the two can be implemented as different operations;
     * neither takes an argument or returns a result.
     */
    void factoryReset();

    /**
     * 获取屏幕亮度级别
     *
     * @return 当前亮度级别
     */
    int getBrightnessLevel();

    /**
     * 设置亮度级别
     *
     * @param level 亮度级别
     */
    void setBrightnessLevel(int level);

    /**
     * 音量锁
     */
    boolean setVolumeLock(boolean lock);

    /**
     * Brightness is exposed both as this float and as the int from getBrightnessLevel; they are
     * separate methods with different types.
     */
    float getScreenBrightness();

    void setUsbDefault(SDKUSBSource usbSource);

    SDKUSBSource getUsbDefault();

    /**
     * 获取自动睡眠时间
     */
    int getSleepTimeout();

    /**
     * 设置自动亮度
     */
    void setAutoBrightness(boolean value);

    void setBacklightEnabled(boolean value);

    int getBacklight();

    boolean isScreenLocked();

    /**
     * 获取序列号
     *
     * @return 序列号
     */
    String getSerialNumber();

    /**
     * Returned as a float, unlike the int volume values in the audio interface.
     */
    float getVolumeLevel();

    /**
     * Ordinals are RESOLUTION_AUTO 0, RESOLUTION_1080 1, RESOLUTION_4K 2 and RESOLUTION_720 3.
     * Ordinal order therefore does not follow pixel count, so compare resolutions by constant
     * rather than by ordinal.
     */
    enum SDKHdmiOutResolution {
        RESOLUTION_AUTO,
        RESOLUTION_1080,
        RESOLUTION_4K,
        RESOLUTION_720
    }

    // ============ 枚举 ============

    enum SDKPowerState {
        /**
         * OFF is ordinal 0, ON 1 and LAST 2; reordering the constants changes those ordinals.
         */
        OFF,
        ON,
        LAST
    }
}
