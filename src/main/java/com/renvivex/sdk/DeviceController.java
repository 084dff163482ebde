/*
 * Exposes the ISDKDeviceHelper settings as one-call operations. Each method picks a device command
 * and passes it to OpenSDK.getInstance().sendCommand. Getters turn the reply into a value in one
 * of two ways: ResponseParser.parseResult with a typed response class, or ResponseParser's
 * getBoolean, getInt, getFloat or getString helpers. Many settings come in set/get pairs that send
 * matching Set and Get commands. All USB routing methods share one command pair and differ only in
 * the UsbType slot they pass. The class holds no fields, so it imposes no call order and each
 * getter queries the device again.
 */
package com.renvivex.sdk;

import com.renvivex.sdk.interfaces.ISDKDeviceHelper;
import com.renvivex.sdk.internal.command.device.CmdDevice;
import com.renvivex.sdk.internal.command.device.CmdGetAirQualityValue;
import com.renvivex.sdk.internal.command.device.CmdGetCO2Value;
import com.renvivex.sdk.internal.command.device.CmdGetDVIEnable;
import com.renvivex.sdk.internal.command.device.CmdGetHDCPEnable;
import com.renvivex.sdk.internal.command.device.CmdGetHDMIOutFormat;
import com.renvivex.sdk.internal.command.device.CmdGetHalfWindowStatus;
import com.renvivex.sdk.internal.command.device.CmdGetHdmiCecEnable;
import com.renvivex.sdk.internal.command.device.CmdGetHdmiOutEncryptionEnabled;
import com.renvivex.sdk.internal.command.device.CmdGetHdmiOutResolution;
import com.renvivex.sdk.internal.command.device.CmdGetHumidityValue;
import com.renvivex.sdk.internal.command.device.CmdGetIRLockStatus;
import com.renvivex.sdk.internal.command.device.CmdGetKeyLockStatus;
import com.renvivex.sdk.internal.command.device.CmdGetLedLogoStatus;
import com.renvivex.sdk.internal.command.device.CmdGetLuxSensorValue;
import com.renvivex.sdk.internal.command.device.CmdGetLvdsMapValue;
import com.renvivex.sdk.internal.command.device.CmdGetPowerState;
import com.renvivex.sdk.internal.command.device.CmdGetRs232Status;
import com.renvivex.sdk.internal.command.device.CmdGetScreenStatus;
import com.renvivex.sdk.internal.command.device.CmdGetSoundArcEnable;
import com.renvivex.sdk.internal.command.device.CmdGetTemperature;
import com.renvivex.sdk.internal.command.device.CmdGetUsbItemList;
import com.renvivex.sdk.internal.command.device.CmdGetUsbSource;
import com.renvivex.sdk.internal.command.device.CmdHasHdmiOut;
import com.renvivex.sdk.internal.command.device.CmdHasWifiModule;
import com.renvivex.sdk.internal.command.device.CmdInitAutoBrightness;
import com.renvivex.sdk.internal.command.device.CmdIsWakeupWithSourcePluggedIn;
import com.renvivex.sdk.internal.command.device.CmdOnTouchDownWithAutoBrightness;
import com.renvivex.sdk.internal.command.device.CmdOnTouchUpWithAutoBrightness;
import com.renvivex.sdk.internal.command.device.CmdRestoreFromAutoBrightness;
import com.renvivex.sdk.internal.command.device.CmdSetAndroidEnable;
import com.renvivex.sdk.internal.command.device.CmdSetDVIEnable;
import com.renvivex.sdk.internal.command.device.CmdSetDistanceCheckingStatus;
import com.renvivex.sdk.internal.command.device.CmdSetHDCPEnable;
import com.renvivex.sdk.internal.command.device.CmdSetHDMIOutFormat;
import com.renvivex.sdk.internal.command.device.CmdSetHalfWindowStatus;
import com.renvivex.sdk.internal.command.device.CmdSetHdmiCecDeviceState;
import com.renvivex.sdk.internal.command.device.CmdSetHdmiCecEnable;
import com.renvivex.sdk.internal.command.device.CmdSetHdmiOutEncryptionEnabled;
import com.renvivex.sdk.internal.command.device.CmdSetHdmiOutResolution;
import com.renvivex.sdk.internal.command.device.CmdSetIRLockStatus;
import com.renvivex.sdk.internal.command.device.CmdSetKeyLockStatus;
import com.renvivex.sdk.internal.command.device.CmdSetLedLogoStatus;
import com.renvivex.sdk.internal.command.device.CmdSetLvdsMapValue;
import com.renvivex.sdk.internal.command.device.CmdSetPowerState;
import com.renvivex.sdk.internal.command.device.CmdSetRecorderLED;
import com.renvivex.sdk.internal.command.device.CmdSetRs232Status;
import com.renvivex.sdk.internal.command.device.CmdSetScreenStatus;
import com.renvivex.sdk.internal.command.device.CmdSetSoundArcEnable;
import com.renvivex.sdk.internal.command.device.CmdSetUsbPhyStatus;
import com.renvivex.sdk.internal.command.device.CmdSetUsbSource;
import com.renvivex.sdk.internal.command.device.CmdSetWakeupWithSourcePluggedIn;
import com.renvivex.sdk.internal.command.device.CmdSwitchScreenStatus;
import com.renvivex.sdk.internal.command.device.SDKDeviceType;
import com.renvivex.sdk.internal.command.device.UsbType;
import com.renvivex.sdk.internal.response.common.RespBooleanResult;
import com.renvivex.sdk.internal.response.device.RespGetHDMIOutFormat;
import com.renvivex.sdk.internal.response.device.RespGetHdmiOutResolution;
import com.renvivex.sdk.internal.response.device.RespGetPowerState;
import com.renvivex.sdk.internal.response.device.RespGetUsbItemList;
import com.renvivex.sdk.internal.response.device.RespGetUsbSource;
import com.renvivex.sdk.model.SDKHDMIOutFormat;
import com.renvivex.sdk.model.SDKLedInfo;
import com.renvivex.sdk.model.SDKUSBSource;
import com.renvivex.sdk.model.SDKUsbItem;
import com.renvivex.sdk.util.ResponseParser;

import java.util.List;

/**
 * Stateless facade over the device commands. Each method builds one command and sends it through
 * OpenSDK.getInstance().sendCommand(...). Setters discard the response, so they give the caller no sign of success.
 * Getters parse the response into the expected type.
 */
public class DeviceController implements ISDKDeviceHelper {

    /**
     * Shared instance for callers. The class holds no fields, so one instance serves every caller
     * the same as a new one would.
     */
    public static final DeviceController instance = new DeviceController();

    @Override
    public void setUsbPriority(SDKUSBSource source) {
        // Writes the FUNCTION_1 USB slot. getUsbPriority reads the same slot back, so change the
        // two together.
        OpenSDK.getInstance().sendCommand(new CmdSetUsbSource(UsbType.FUNCTION_1, source));
    }

    @Override
    public void setLedInfo(SDKLedInfo ledInfo) {
        // Unlike the other setters here, this one builds its command through the CmdDevice.obtain
        // factory, keyed by SET_LED_STATUS, and passes the whole SDKLedInfo as payload. No getter
        // in this class sends a matching read.
        OpenSDK.getInstance().sendCommand(CmdDevice.obtain(SDKDeviceType.SET_LED_STATUS, ledInfo));
    }

    @Override
    public SDKHdmiOutResolution getHdmiOutResolution() {
        // The reply is parsed into RespGetHdmiOutResolution and its resolution field is returned.
        // setHdmiOutResolution sends the matching CmdSetHdmiOutResolution.
        final RespGetHdmiOutResolution result = ResponseParser.parseResult(OpenSDK.getInstance().sendCommand(new CmdGetHdmiOutResolution()), RespGetHdmiOutResolution.class);
        return result.resolution;
    }

    @Override
    public SDKUSBSource getUsbSource() {
        // Reads the FRONT slot, which selectUsbSource writes.
        final RespGetUsbSource result = ResponseParser.parseResult(OpenSDK.getInstance().sendCommand(new CmdGetUsbSource(UsbType.FRONT)), RespGetUsbSource.class);
        return result.source;
    }

    @Override
    public boolean isAutoStandby() {
        // CmdGetScreenStatus pairs with the CmdSetScreenStatus that setAutoStandby sends. The
        // reply goes through RespBooleanResult rather than getBoolean.
        final RespBooleanResult result = ResponseParser.parseResult(OpenSDK.getInstance().sendCommand(new CmdGetScreenStatus()), RespBooleanResult.class);
        return result.getResult();
    }

    @Override
    public void setLedEnabled(boolean isEnabled, boolean isInstant) {
        // Both flags go into CmdSetAndroidEnable unchanged. No getter in this class reads this
        // setting back.
        OpenSDK.getInstance().sendCommand(new CmdSetAndroidEnable(isEnabled, isInstant));
    }

    /**
     * Deprecated, but it still sends CmdSetIRLockStatus. isPanelLocked sends the matching
     * CmdGetIRLockStatus.
     */
    @Deprecated
    @Override
    public void setPanelLock(boolean isEnabled, boolean isInstant) {
        OpenSDK.getInstance().sendCommand(new CmdSetIRLockStatus(isEnabled, isInstant));
    }

    /**
     * The auto-brightness commands, none with a payload, are spread over four methods: resetDevice
     * sends the restore command, factoryReset the init command, standby the touch-down command and
     * clearUsbSource the touch-up command.
     */
    @Override
    public void resetDevice() {
        OpenSDK.getInstance().sendCommand(new CmdRestoreFromAutoBrightness());
    }

    @Override
    public void setWolEnabled(boolean isEnabled) {
        // CmdSetDVIEnable pairs with CmdGetDVIEnable, which isScreenLocked sends.
        OpenSDK.getInstance().sendCommand(new CmdSetDVIEnable(isEnabled));
    }

    @Override
    public void setKeyLock(boolean isEnabled) {
        // CmdSetRs232Status pairs with CmdGetRs232Status, which isPowerOn sends.
        OpenSDK.getInstance().sendCommand(new CmdSetRs232Status(isEnabled));
    }

    @Override
    public void setRemoteEnabled(boolean isEnabled) {
        // No method in this class reads back the USB PHY status this sets.
        OpenSDK.getInstance().sendCommand(new CmdSetUsbPhyStatus(isEnabled));
    }

    @Override
    public boolean isScreenLocked() {
        // The reply is read straight into a boolean by getBoolean, without the RespBooleanResult
        // step that isPanelLocked uses.
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdGetDVIEnable()));
    }

    @Override
    public void setChildLock(boolean isEnabled) {
        // No getter in this class sends a read that matches CmdSetRecorderLED.
        OpenSDK.getInstance().sendCommand(new CmdSetRecorderLED(isEnabled));
    }

    @Override
    public SDKHDMIOutFormat getHdmiOutFormat() {
        // The reply is parsed into RespGetHDMIOutFormat and its format field is returned.
        // setHdmiOutFormat writes through CmdSetHDMIOutFormat.
        final RespGetHDMIOutFormat result = ResponseParser.parseResult(OpenSDK.getInstance().sendCommand(new CmdGetHDMIOutFormat()), RespGetHDMIOutFormat.class);
        return result.format;
    }

    @Override
    public SDKUSBSource getUsbRoute() {
        final RespGetUsbSource result = ResponseParser.parseResult(OpenSDK.getInstance().sendCommand(new CmdGetUsbSource(UsbType.RIGHT)), RespGetUsbSource.class);
        return result.source;
    }

    @Override
    public boolean isPanelLocked() {
        final RespBooleanResult result = ResponseParser.parseResult(OpenSDK.getInstance().sendCommand(new CmdGetIRLockStatus()), RespBooleanResult.class);
        return result.getResult();
    }

    @Override
    public SDKUSBSource getUsbPriority() {
        final RespGetUsbSource result = ResponseParser.parseResult(OpenSDK.getInstance().sendCommand(new CmdGetUsbSource(UsbType.FUNCTION_1)), RespGetUsbSource.class);
        return result.source;
    }

    @Override
    public boolean isPowerOn() {
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdGetRs232Status()));
    }

    @Override
    public void setOtgEnabled(boolean isEnabled) {
        // Pairs with isOtgEnabled, which sends CmdGetHDCPEnable.
        OpenSDK.getInstance().sendCommand(new CmdSetHDCPEnable(isEnabled));
    }

    @Override
    public List<SDKUsbItem> getUsbItems() {
        // Returns the parsed reply's list field directly, with no copy or null check in this
        // method.
        final RespGetUsbItemList result = ResponseParser.parseResult(OpenSDK.getInstance().sendCommand(new CmdGetUsbItemList()), RespGetUsbItemList.class);
        return result.list;
    }

    @Override
    public void setSleepEnabled(boolean isEnabled) {
        // Pairs with isSleepEnabled, which sends CmdGetHdmiOutEncryptionEnabled.
        OpenSDK.getInstance().sendCommand(new CmdSetHdmiOutEncryptionEnabled(isEnabled));
    }

    @Override
    public void standby() {
        OpenSDK.getInstance().sendCommand(new CmdOnTouchDownWithAutoBrightness());
    }

    @Override
    public SDKUSBSource getCurrentUsbSource() {
        // Reads the FUNCTION_2 slot, which setUsbMode writes.
        final RespGetUsbSource result = ResponseParser.parseResult(OpenSDK.getInstance().sendCommand(new CmdGetUsbSource(UsbType.FUNCTION_2)), RespGetUsbSource.class);
        return result.source;
    }

    @Override
    public boolean isStandbyEnabled() {
        // CmdHasWifiModule has no setter counterpart in this class. Its answer is parsed through
        // RespBooleanResult.
        final RespBooleanResult result = ResponseParser.parseResult(OpenSDK.getInstance().sendCommand(new CmdHasWifiModule()), RespBooleanResult.class);
        return result.getResult();
    }

    @Override
    public boolean isScreenOn() {
        // Sends the half-window read. The matching CmdSetHalfWindowStatus is sent by
        // setVolumeLock.
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdGetHalfWindowStatus()));
    }

    @Override
    public boolean isUsbConnected() {
        // Pairs with setBacklightEnabled, which sends CmdSetWakeupWithSourcePluggedIn.
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdIsWakeupWithSourcePluggedIn()));
    }

    @Override
    public void setHdmiOutResolution(SDKHdmiOutResolution resolution) {
        OpenSDK.getInstance().sendCommand(new CmdSetHdmiOutResolution(resolution));
    }

    @Override
    public void selectUsbSource(SDKUSBSource source) {
        // Writes the FRONT slot, which getUsbSource reads back. This class uses the same
        // CmdSetUsbSource for eight slots, so the UsbType argument alone decides which slot
        // changes.
        OpenSDK.getInstance().sendCommand(new CmdSetUsbSource(UsbType.FRONT, source));
    }

    @Override
    public void setUsbTarget(SDKUSBSource source) {
        // Writes the LEFT slot, which getUsbTarget reads back.
        OpenSDK.getInstance().sendCommand(new CmdSetUsbSource(UsbType.LEFT, source));
    }

    @Override
    public boolean isSleepEnabled() {
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdGetHdmiOutEncryptionEnabled()));
    }

    @Override
    public boolean isHdmiCecEnabled() {
        // CmdHasHdmiOut has no setter counterpart here. The HDMI-CEC enable pair is split between
        // setAutoBrightness for the write and isBootFromUsb for the read.
        final RespBooleanResult result = ResponseParser.parseResult(OpenSDK.getInstance().sendCommand(new CmdHasHdmiOut()), RespBooleanResult.class);
        return result.getResult();
    }

    @Override
    public void setUsbRoute(SDKUSBSource source) {
        // Writes the RIGHT slot, which getUsbRoute reads back.
        OpenSDK.getInstance().sendCommand(new CmdSetUsbSource(UsbType.RIGHT, source));
    }

    @Override
    public SDKUSBSource getUsbOutSource() {
        // Reads the MIC slot, which setUsbOutput writes.
        final RespGetUsbSource result = ResponseParser.parseResult(OpenSDK.getInstance().sendCommand(new CmdGetUsbSource(UsbType.MIC)), RespGetUsbSource.class);
        return result.source;
    }

    @Override
    public void setUsbOutput(SDKUSBSource source) {
        OpenSDK.getInstance().sendCommand(new CmdSetUsbSource(UsbType.MIC, source));
    }

    @Override
    public void clearUsbSource() {
        OpenSDK.getInstance().sendCommand(new CmdOnTouchUpWithAutoBrightness());
    }

    @Override
    public void setUsbMode(SDKUSBSource source) {
        // Writes the FUNCTION_2 slot, which getCurrentUsbSource reads back.
        OpenSDK.getInstance().sendCommand(new CmdSetUsbSource(UsbType.FUNCTION_2, source));
    }

    @Override
    public void setUsbRouting(SDKUSBSource source) {
        // Writes the SIDE slot, which getUsbInSource reads back.
        OpenSDK.getInstance().sendCommand(new CmdSetUsbSource(UsbType.SIDE, source));
    }

    @Override
    public void factoryReset() {
        OpenSDK.getInstance().sendCommand(new CmdInitAutoBrightness());
    }

    @Override
    public boolean isBootFromUsb() {
        // Pairs with setAutoBrightness, which sends CmdSetHdmiCecEnable.
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdGetHdmiCecEnable()));
    }

    @Override
    public void setPowerState(SDKPowerState powerState) {
        // Pairs with getPowerState, which returns the powerState field of the parsed
        // RespGetPowerState.
        OpenSDK.getInstance().sendCommand(new CmdSetPowerState(powerState));
    }

    @Override
    public void setAutoStandby(boolean isEnabled) {
        OpenSDK.getInstance().sendCommand(new CmdSetScreenStatus(isEnabled));
    }

    @Override
    public void setBrightnessLevel(int level) {
        // The level is forwarded with no range check, so any int reaches the command. getBrightnessLevel
        // reads this value back through the matching LVDS map command; getBacklight does
        // not.
        OpenSDK.getInstance().sendCommand(new CmdSetLvdsMapValue(level));
    }

    @Override
    public int getBacklight() {
        // The lux sensor reply is read as an int by getInt. No setter in this class sends a lux
        // command.
        return ResponseParser.getInt(OpenSDK.getInstance().sendCommand(new CmdGetLuxSensorValue()));
    }

    @Override
    public boolean setVolumeLock(boolean isLocked) {
        // Unlike the other setters, this one returns the reply to the caller as a boolean.
        // isScreenOn sends the matching half-window read.
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdSetHalfWindowStatus(isLocked)));
    }

    @Override
    public void setUsbDefault(SDKUSBSource source) {
        // Writes the WIFI slot, which getUsbDefault reads back.
        OpenSDK.getInstance().sendCommand(new CmdSetUsbSource(UsbType.WIFI, source));
    }

    @Override
    public SDKUSBSource getUsbDefault() {
        final RespGetUsbSource result = ResponseParser.parseResult(OpenSDK.getInstance().sendCommand(new CmdGetUsbSource(UsbType.WIFI)), RespGetUsbSource.class);
        return result.source;
    }

    @Override
    public SDKUSBSource getUsbTarget() {
        final RespGetUsbSource result = ResponseParser.parseResult(OpenSDK.getInstance().sendCommand(new CmdGetUsbSource(UsbType.LEFT)), RespGetUsbSource.class);
        return result.source;
    }

    @Override
    public boolean isSupported() {
        // Pairs with setAutoUpdate, which sends CmdSetSoundArcEnable.
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdGetSoundArcEnable()));
    }

    @Override
    public void clearCache() {
        // clearCache and wakeUp send the same CmdSetDistanceCheckingStatus and differ only in its
        // flag: false here and true in wakeUp.
        OpenSDK.getInstance().sendCommand(new CmdSetDistanceCheckingStatus(false));
    }

    @Override
    public void setTouchEnabled(boolean isEnabled) {
        // Pairs with the deprecated isTouchEnabled, which sends CmdGetLedLogoStatus.
        OpenSDK.getInstance().sendCommand(new CmdSetLedLogoStatus(isEnabled));
    }

    @Override
    public void setAutoUpdate(boolean isEnabled) {
        OpenSDK.getInstance().sendCommand(new CmdSetSoundArcEnable(isEnabled));
    }

    @Override
    public void setAutoBrightness(boolean isEnabled) {
        OpenSDK.getInstance().sendCommand(new CmdSetHdmiCecEnable(isEnabled));
    }

    @Override
    public float getScreenBrightness() {
        // The CmdGetHumidityValue reply is parsed as a float by getFloat. No setter in this class
        // writes it.
        return ResponseParser.getFloat(OpenSDK.getInstance().sendCommand(new CmdGetHumidityValue()));
    }

    @Override
    public String getSerialNumber() {
        // getString turns the reply into text. This is the only String-returning getter in the
        // class.
        return ResponseParser.getString(OpenSDK.getInstance().sendCommand(new CmdGetTemperature()));
    }

    @Override
    public void reboot() {
        // CmdSwitchScreenStatus takes no argument, so every call sends the identical command.
        OpenSDK.getInstance().sendCommand(new CmdSwitchScreenStatus());
    }

    @Override
    public void setHdmiOutFormat(SDKHDMIOutFormat format) {
        OpenSDK.getInstance().sendCommand(new CmdSetHDMIOutFormat(format));
    }

    @Deprecated
    @Override
    public boolean isSleeping() {
        // Deprecated. Its CmdGetKeyLockStatus read pairs with the deprecated setLedAndBeep, which
        // sends CmdSetKeyLockStatus.
        final RespBooleanResult result = ResponseParser.parseResult(OpenSDK.getInstance().sendCommand(new CmdGetKeyLockStatus()), RespBooleanResult.class);
        return result.getResult();
    }

    @Override
    public SDKUSBSource getUsbInSource() {
        final RespGetUsbSource result = ResponseParser.parseResult(OpenSDK.getInstance().sendCommand(new CmdGetUsbSource(UsbType.SIDE)), RespGetUsbSource.class);
        return result.source;
    }

    @Override
    public int getSleepTimeout() {
        // The CmdGetCO2Value reply is read as an int. Nothing in this class sets it.
        return ResponseParser.getInt(OpenSDK.getInstance().sendCommand(new CmdGetCO2Value()));
    }

    @Deprecated
    @Override
    public boolean isTouchEnabled() {
        final RespBooleanResult result = ResponseParser.parseResult(OpenSDK.getInstance().sendCommand(new CmdGetLedLogoStatus()), RespBooleanResult.class);
        return result.getResult();
    }

    @Override
    public void wakeUp() {
        OpenSDK.getInstance().sendCommand(new CmdSetDistanceCheckingStatus(true));
    }

    @Deprecated
    @Override
    public void setLedAndBeep(boolean isEnabled, boolean isMute) {
        // Both flags pass to CmdSetKeyLockStatus unchanged, with isMute as the second argument.
        OpenSDK.getInstance().sendCommand(new CmdSetKeyLockStatus(isEnabled, isMute));
    }

    @Override
    public SDKPowerState getPowerState() {
        final RespGetPowerState result = ResponseParser.parseResult(OpenSDK.getInstance().sendCommand(new CmdGetPowerState()), RespGetPowerState.class);
        return result.powerState;
    }

    @Override
    public boolean isOtgEnabled() {
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdGetHDCPEnable()));
    }

    @Override
    public void setScreenOn(boolean isEnabled) {
        // No getter in this class sends a read for the CmdSetHdmiCecDeviceState value.
        OpenSDK.getInstance().sendCommand(new CmdSetHdmiCecDeviceState(isEnabled));
    }

    @Override
    public float getVolumeLevel() {
        // The CmdGetAirQualityValue reply is parsed as a float. No setter in this class writes it.
        return ResponseParser.getFloat(OpenSDK.getInstance().sendCommand(new CmdGetAirQualityValue()));
    }

    @Override
    public int getBrightnessLevel() {
        return ResponseParser.getInt(OpenSDK.getInstance().sendCommand(new CmdGetLvdsMapValue()));
    }

    @Override
    public void setBacklightEnabled(boolean isEnabled) {
        OpenSDK.getInstance().sendCommand(new CmdSetWakeupWithSourcePluggedIn(isEnabled));
    }
}
