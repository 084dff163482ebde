/*
 * Implements SystemController as a shared singleton that turns each interface method into a
 * command object and sends it through OpenSDK.getInstance(). Synchronous methods call sendCommand,
 * wait for the SDKResponse it returns, and read a value from it with ResponseParser, either
 * through a typed response class or through getInt, getBoolean, getString or getIntArray. Upgrade,
 * reset, progress and hardware-test methods call sendCommandAsync and return at once. Their reply
 * reaches a lambda or anonymous ResponseCallback that routes it to a private notify helper, which
 * parses it and calls the caller's callback. The only state held here is a lazily built
 * ScreenshotHelper; screen recording is delegated to the shared ScreenRecordHelper.INSTANCE.
 */
package com.renvivex.sdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvivex.sdk.internal.command.configure.CmdGetAutoUpgrade;
import com.renvivex.sdk.internal.command.configure.CmdGetDeviceAliasName;
import com.renvivex.sdk.internal.command.configure.CmdGetFlickerFreeEnable;
import com.renvivex.sdk.internal.command.configure.CmdGetMachineSN;
import com.renvivex.sdk.internal.command.configure.CmdGetNoSignalTime;
import com.renvivex.sdk.internal.command.configure.CmdGetToolBarState;
import com.renvivex.sdk.internal.command.configure.CmdSetAutoUpgrade;
import com.renvivex.sdk.internal.command.configure.CmdSetDeviceAliasName;
import com.renvivex.sdk.internal.command.configure.CmdSetFlickerFreeEnable;
import com.renvivex.sdk.internal.command.configure.CmdSetMachineSN;
import com.renvivex.sdk.internal.command.configure.CmdSetNoSignalTime;
import com.renvivex.sdk.internal.command.configure.CmdSetToolBarState;
import com.renvivex.sdk.internal.command.device.CmdGetIRLockStatus;
import com.renvivex.sdk.internal.command.device.CmdGetKeyLockStatus;
import com.renvivex.sdk.internal.command.device.CmdGetLedLogoStatus;
import com.renvivex.sdk.internal.command.device.CmdGetRs232Status;
import com.renvivex.sdk.internal.command.device.CmdGetScreenStatus;
import com.renvivex.sdk.internal.command.device.CmdGetUsbItemList;
import com.renvivex.sdk.internal.command.device.CmdGetUsbSource;
import com.renvivex.sdk.internal.command.device.CmdHasWifiModule;
import com.renvivex.sdk.internal.command.device.CmdSetIRLockStatus;
import com.renvivex.sdk.internal.command.device.CmdSetKeyLockStatus;
import com.renvivex.sdk.internal.command.device.CmdSetLedLogoStatus;
import com.renvivex.sdk.internal.command.device.CmdSetRs232Status;
import com.renvivex.sdk.internal.command.device.CmdSetScreenStatus;
import com.renvivex.sdk.internal.command.device.CmdSetUsbSource;
import com.renvivex.sdk.internal.command.device.UsbType;
import com.renvivex.sdk.internal.command.module.CmdGetPcStatus;
import com.renvivex.sdk.internal.command.network.CmdGetMac;
import com.renvivex.sdk.internal.command.network.CmdIsCableNetworkConnected;
import com.renvivex.sdk.internal.command.system.CmdCloseSystem;
import com.renvivex.sdk.internal.command.system.CmdCloseWithPcOnInPc;
import com.renvivex.sdk.internal.command.system.CmdExecShellCommand;
import com.renvivex.sdk.internal.command.system.CmdExecShellCommandAsUser;
import com.renvivex.sdk.internal.command.system.CmdFreezeScreen;
import com.renvivex.sdk.internal.command.system.CmdGetAddedTaskIDs;
import com.renvivex.sdk.internal.command.system.CmdGetMaxSupportedPowerControlTaskNumber;
import com.renvivex.sdk.internal.command.system.CmdGetPowerControlTask;
import com.renvivex.sdk.internal.command.system.CmdImportGMS;
import com.renvivex.sdk.internal.command.system.CmdInstallAPK;
import com.renvivex.sdk.internal.command.system.CmdNotifyMcuEnterFakeStandbyState;
import com.renvivex.sdk.internal.command.system.CmdPowerControlTask;
import com.renvivex.sdk.internal.command.system.CmdPowerOff;
import com.renvivex.sdk.internal.command.system.CmdReboot;
import com.renvivex.sdk.internal.command.system.CmdRemovePowerControlTask;
import com.renvivex.sdk.internal.command.system.CmdReplaceGeneralAPK;
import com.renvivex.sdk.internal.command.system.CmdResetSystem;
import com.renvivex.sdk.internal.command.system.CmdSendKeyEvent;
import com.renvivex.sdk.internal.command.system.CmdSystem;
import com.renvivex.sdk.internal.command.system.CmdUninstallAPK;
import com.renvivex.sdk.internal.command.system.CmdUpgrade6mx0;
import com.renvivex.sdk.internal.command.system.CmdUpgradeAll;
import com.renvivex.sdk.internal.command.system.CmdUpgradeMcu;
import com.renvivex.sdk.internal.command.system.CmdUpgradeOta;
import com.renvivex.sdk.internal.command.system.CmdUpgradeSmartHubMcu;
import com.renvivex.sdk.internal.command.system.CmdUpgradeSystem;
import com.renvivex.sdk.internal.command.system.CmdUpgradeSystemWithFrontUsb;
import com.renvivex.sdk.internal.command.system.CmdUpgradeTouch;
import com.renvivex.sdk.internal.command.system.CmdUpgradeTouchAndMcu;
import com.renvivex.sdk.internal.command.system.CmdUpgradeTouchDriver;
import com.renvivex.sdk.internal.command.system.SDKSystemType;
import com.renvivex.sdk.internal.command.systeminfo.CmdGetAndroidVersion;
import com.renvivex.sdk.internal.command.systeminfo.CmdGetBoardType;
import com.renvivex.sdk.internal.command.systeminfo.CmdGetEdidChecksum;
import com.renvivex.sdk.internal.command.systeminfo.CmdGetEncryptedDeviceName;
import com.renvivex.sdk.internal.command.systeminfo.CmdGetEp9461Version1;
import com.renvivex.sdk.internal.command.systeminfo.CmdGetEp9461Version2;
import com.renvivex.sdk.internal.command.systeminfo.CmdGetHdcp1;
import com.renvivex.sdk.internal.command.systeminfo.CmdGetHdcp2;
import com.renvivex.sdk.internal.command.systeminfo.CmdGetLauncherMode;
import com.renvivex.sdk.internal.command.systeminfo.CmdGetLvds;
import com.renvivex.sdk.internal.command.systeminfo.CmdGetMainCodeVersion;
import com.renvivex.sdk.internal.command.systeminfo.CmdGetMcuVersion;
import com.renvivex.sdk.internal.command.systeminfo.CmdGetMultiPointsWriting;
import com.renvivex.sdk.internal.command.systeminfo.CmdGetPanelVersion;
import com.renvivex.sdk.internal.command.systeminfo.CmdGetProductVersion;
import com.renvivex.sdk.internal.command.systeminfo.CmdGetPs175Version;
import com.renvivex.sdk.internal.command.systeminfo.CmdGetRtcStatus;
import com.renvivex.sdk.internal.command.systeminfo.CmdGetTouchVersion;
import com.renvivex.sdk.internal.command.timer.CmdSyncSystemTimeToRTC;
import com.renvivex.sdk.internal.command.touch.CmdGetTouchStatus;
import com.renvivex.sdk.internal.command.touch.CmdSetOsdStatus;
import com.renvivex.sdk.internal.command.touch.CmdSetTouchStatus;
import com.renvivex.sdk.internal.model.ResponseCallback;
import com.renvivex.sdk.internal.model.SDKResponse;
import com.renvivex.sdk.internal.response.common.RespBooleanResult;
import com.renvivex.sdk.internal.response.common.RespByteArrayResult;
import com.renvivex.sdk.internal.response.common.RespIntegerResult;
import com.renvivex.sdk.internal.response.common.RespStringResult;
import com.renvivex.sdk.internal.response.configure.RespGetToolBarState;
import com.renvivex.sdk.internal.response.device.RespGetUsbItemList;
import com.renvivex.sdk.internal.response.device.RespGetUsbSource;
import com.renvivex.sdk.internal.response.module.RespGetPcStatus;
import com.renvivex.sdk.internal.response.system.RespGetUpgradeInfo;
import com.renvivex.sdk.internal.response.system.RespGetUpgradeResult;
import com.renvivex.sdk.internal.response.system.RespPowerControlTask;
import com.renvivex.sdk.internal.response.system.RespShellCommand;
import com.renvivex.sdk.internal.response.systeminfo.RespGetLauncherMode;
import com.renvivex.sdk.model.SDKCallback;
import com.renvivex.sdk.model.SDKHardwareTestType;
import com.renvivex.sdk.model.SDKLauncherMode;
import com.renvivex.sdk.model.SDKPCStatus;
import com.renvivex.sdk.model.SDKPowerControlTask;
import com.renvivex.sdk.model.SDKShellResult;
import com.renvivex.sdk.model.SDKToolBarState;
import com.renvivex.sdk.model.SDKUSBSource;
import com.renvivex.sdk.model.SDKUsbItem;
import com.renvivex.sdk.util.Logger;
import com.renvivex.sdk.util.ResponseParser;
import com.renvivex.vtv.impl.ScreenRecordHelper;

import java.util.List;

import sdk.DataCallback;
import sdk.SystemController;
import sdk.SystemController.ProgressCallback;
import sdk.SystemController.UpgradeCallback;
import sdk.SystemController.UpgradeResultCallback;

/**
 * Default implementation of SystemController
 */
public class SDKSystemHelper implements SystemController {

    /**
     * Shared instance the SDK hands out. The class keeps its implicit public constructor, so any
     * other instance created would hold its own screenshotHelper.
     */
    public static final SDKSystemHelper INSTANCE = new SDKSystemHelper();
    /**
     * Log tag; setLanguage's error handler is its only user.
     */
    private static final String TAG = "SDKSystemHelper";

    /**
     * Null until the first captureScreenExtended call creates it. That call and every later
     * capture through the same instance reuse it.
     */
    private ScreenshotHelper screenshotHelper;

    // **************************** callback ************************** //

    private void notifyUpgradeResult(SDKResponse response, UpgradeResultCallback upgradeResultCallback) {
        // A null callback skips parsing entirely, so any upgrade method may be called with null.
        // The command still runs, and its reply is dropped.
        if (upgradeResultCallback != null) {
            // Converts the raw reply into RespGetUpgradeResult and passes its upgrade result to
            // onResult unchanged. Every per-upgrade wrapper below funnels into this method.
            RespGetUpgradeResult result = ResponseParser.parseResult(response, RespGetUpgradeResult.class);
            upgradeResultCallback.onResult(result.getUpgradeResult());
        }
    }

    /**
     * Unlike notifyUpgradeResult, this takes the callback first. It reads the reply as a plain int
     * with ResponseParser.getInt instead of a typed response class; setProgressCallback is its
     * caller.
     */
    private static void notifyIntResult(ProgressCallback progressCallback, SDKResponse response) {
        if (progressCallback != null) {
            int result = ResponseParser.getInt(response);
            progressCallback.onProgress(result);
        }
    }

    /**
     * Used only by runHardwareTest. The byte array from RespByteArrayResult goes to onCall as is,
     * and a null callback skips the parse.
     */
    private static void notifyByteArrayResult(DataCallback byteArrayCallback, SDKResponse response) {
        if (byteArrayCallback != null) {
            RespByteArrayResult result = ResponseParser.parseResult(response, RespByteArrayResult.class);
            byteArrayCallback.onCall(result.getResult());
        }
    }

    /**
     * Forwards the boolean the reset command reported. A null callback, as passed by
     * setGestureEnabled, skips parsing.
     */
    private static void notifyInitSystemFinished(SDKCallback.OnInitSystemFinished initSystemFinished, SDKResponse response) {
        if (initSystemFinished != null) {
            RespBooleanResult result = ResponseParser.parseResult(response, RespBooleanResult.class);
            initSystemFinished.onInitSystemFinished(result.getResult());
        }
    }

    // callback on upgrade finished

    private void onUpgrade6mxFinished(UpgradeResultCallback callback, SDKResponse response) {
        // Each on...Finished wrapper only forwards to notifyUpgradeResult with the arguments
        // swapped into its order, and each is used by exactly one upgrade method. This one serves
        // upgradeCamera.
        notifyUpgradeResult(response, callback);
    }

    /**
     * Unlike the other notify helpers, this calls the callback without a null check.
     * removeUpgradeCallback therefore needs a non-null callback. Both the upgrade type and its
     * result are passed on.
     */
    private static void notifyUpgradeAllInfo(UpgradeCallback callback, SDKResponse response) {
        // Reads the upgrade type and result from one parsed RespGetUpgradeInfo, so both values
        // come from the same reply.
        RespGetUpgradeInfo info = ResponseParser.parseResult(response, RespGetUpgradeInfo.class);
        callback.onUpgradeResult(info.getUpgradeType(), info.getUpgradeResult());
    }

    /**
     * Serves the argument-less upgradeMcu.
     */
    private void onUpgradeMcuFinished(UpgradeResultCallback callback, SDKResponse response) {
        notifyUpgradeResult(response, callback);
    }

    /**
     * Serves upgradeMcuFromFile, the path form of the MCU upgrade.
     */
    private void onUpgradeMcuPathFinished(UpgradeResultCallback callback, SDKResponse response) {
        notifyUpgradeResult(response, callback);
    }

    /**
     * Serves upgradeBluetooth, which sends the OTA command without a path.
     */
    private void onUpgradeOtaFinished(UpgradeResultCallback callback, SDKResponse response) {
        notifyUpgradeResult(response, callback);
    }

    /**
     * Serves upgradeSystemFromFile, which sends the OTA command with a path.
     */
    private void onUpgradeOtaPathFinished(UpgradeResultCallback callback, SDKResponse response) {
        notifyUpgradeResult(response, callback);
    }

    /**
     * Serves upgradeSystem.
     */
    private void onUpgradeSystemFinished(UpgradeResultCallback callback, SDKResponse response) {
        notifyUpgradeResult(response, callback);
    }

    /**
     * Serves upgradeEdid, which sends the front-USB system upgrade command.
     */
    private void onUpgradeSystemFrontUsbFinished(UpgradeResultCallback callback, SDKResponse response) {
        notifyUpgradeResult(response, callback);
    }

    /**
     * Serves upgradeTouchFrame; the path form, upgradeTouchFrameFromFile, calls
     * notifyUpgradeResult directly instead.
     */
    private void onUpgradeTouchFinished(UpgradeResultCallback callback, SDKResponse response) {
        notifyUpgradeResult(response, callback);
    }

    /**
     * Same rule as notifyUpgradeAllInfo: the callback must be non-null. addUpgradeCallback is the
     * caller.
     */
    private static void notifyTouchAndMcuUpgradeInfo(UpgradeCallback callback, SDKResponse response) {
        // Parsed the same way as in notifyUpgradeAllInfo; only the command that produced the reply
        // differs.
        RespGetUpgradeInfo info = ResponseParser.parseResult(response, RespGetUpgradeInfo.class);
        callback.onUpgradeResult(info.getUpgradeType(), info.getUpgradeResult());
    }

    /**
     * Serves upgradeModule, which passes its module number to CmdUpgradeTouchDriver.
     */
    private void onUpgradeTouchDriverFinished(UpgradeResultCallback callback, SDKResponse response) {
        notifyUpgradeResult(response, callback);
    }

    // **************************** method ************************** //

    /**
     * @deprecated get main code version
     */
    @Override
    @Deprecated
    public String getMainboardVersion() {
        // Synchronous: sendCommand returns the response, then the string is read through
        // RespStringResult. Most string getters below follow these same three steps with a
        // different command.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetMainCodeVersion());
        RespStringResult result = ResponseParser.parseResult(response, RespStringResult.class);
        return result.getResult();
    }

    @Override
    public boolean setAutoSleepTime(int schedulerId) {
        // The schedulerId selects the task for CmdRemovePowerControlTask. Ids can be listed with
        // getPowerControlTaskIds. The boolean comes straight from ResponseParser.getBoolean, not
        // from a typed response class.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdRemovePowerControlTask(schedulerId));
        return ResponseParser.getBoolean(response);
    }

    /**
     * @deprecated get EDID checksum
     */
    @Override
    @Deprecated
    public String getBuildTime() {
        // Same string path as getMainboardVersion; the string is returned as parsed, with no
        // trimming or formatting.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetEdidChecksum());
        RespStringResult result = ResponseParser.parseResult(response, RespStringResult.class);
        return result.getResult();
    }

    /**
     * @deprecated get no signal time
     */
    @Override
    @Deprecated
    public int getStandbyMode() {
        // Reads the public result field of RespIntegerResult directly rather than through a
        // getter. setStandbyMode writes the same setting through CmdSetNoSignalTime.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetNoSignalTime());
        RespIntegerResult result = ResponseParser.parseResult(response, RespIntegerResult.class);
        return result.result;
    }

    /**
     * @deprecated get HDCP 2
     */
    @Override
    @Deprecated
    public String getBrand() {
        // Returns the RespStringResult string for CmdGetHdcp2; getManufacturer is the counterpart
        // that sends CmdGetHdcp1.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetHdcp2());
        RespStringResult result = ResponseParser.parseResult(response, RespStringResult.class);
        return result.getResult();
    }

    /**
     * Returns before the upgrade finishes. The callback runs later from sendCommandAsync's
     * response handler, and null is accepted because notifyUpgradeResult checks for it.
     */
    @Override
    public void upgradeMcu(final UpgradeResultCallback callback) {
        // Argument-less form of the MCU upgrade. upgradeMcuFromFile sends the same command with a path.
        OpenSDK.getInstance().sendCommandAsync(new CmdUpgradeMcu(), response -> onUpgradeMcuFinished(callback, response));
    }

    /**
     * @deprecated get front USB source
     */
    @Override
    @Deprecated
    public SDKUSBSource getUsbSource() {
        // Always queries UsbType.FRONT. setUsbSource writes the same front port, so the two form a
        // matching get and set pair.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetUsbSource(UsbType.FRONT));
        RespGetUsbSource usbSourceResponse = ResponseParser.parseResult(response, RespGetUsbSource.class);
        return usbSourceResponse.source;
    }

    @Override
    public SDKPowerControlTask getPowerControlTask(int schedulerId) {
        // Looks up one task by scheduler id and returns the task field of the parsed
        // RespPowerControlTask.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetPowerControlTask(schedulerId));
        RespPowerControlTask task = ResponseParser.parseResult(response, RespPowerControlTask.class);
        return task.task;
    }

    /**
     * @deprecated capture screen
     */
    @Override
    @Deprecated
    public Bitmap captureScreen(Context context, boolean excludeWindow) {
        // Always excludes the status bar; captureScreenExtended is the way to keep it.
        return captureScreenExtended(context, excludeWindow, true);
    }

    /**
     * The call is synchronous, but the returned SDKResponse is discarded, so the caller gets no
     * success indication. Every void setter here behaves the same way.
     */
    @Override
    public void setPowerLightMode(int mode) {
        // The mode is passed as the key event argument; no power task command is sent.
        OpenSDK.getInstance().sendCommand(new CmdSendKeyEvent(mode));
    }

    /**
     * @deprecated set IR lock status
     */
    @Override
    @Deprecated
    public void setTouchLocked(boolean locked, boolean persist) {
        // Both flags go to CmdSetIRLockStatus in the order given. isFactoryMode reads the lock
        // state back through CmdGetIRLockStatus.
        OpenSDK.getInstance().sendCommand(new CmdSetIRLockStatus(locked, persist));
    }

    @Override
    public boolean isAppInstalled(String packageName) {
        // Same command as installApp, but with false as the second argument instead of true.
        // That flag is the only difference between the two calls.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdInstallAPK(packageName, false));
        RespBooleanResult result = ResponseParser.parseResult(response, RespBooleanResult.class);
        return result.getResult();
    }

    /**
     * @deprecated get device alias name
     */
    @Override
    @Deprecated
    public String getDeviceName() {
        // setDeviceName writes the value this reads, through CmdSetDeviceAliasName.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetDeviceAliasName());
        RespStringResult result = ResponseParser.parseResult(response, RespStringResult.class);
        return result.getResult();
    }

    /**
     * @deprecated sync system time to RTC
     */
    @Override
    @Deprecated
    public void restoreFactorySettings() {
        // Sends the RTC sync command and ignores the reply; no argument is needed.
        OpenSDK.getInstance().sendCommand(new CmdSyncSystemTimeToRTC());
    }

    /**
     * @deprecated set RS232 status
     */
    @Override
    @Deprecated
    public void setLogEnabled(boolean enabled) {
        // The enabled flag becomes the RS232 status; isLogEnabled reads it back.
        OpenSDK.getInstance().sendCommand(new CmdSetRs232Status(enabled));
    }

    /**
     * module is passed to CmdUpgradeTouchDriver unchanged, and the reply goes through
     * onUpgradeTouchDriverFinished, which accepts a null callback.
     */
    @Override
    public void upgradeModule(final UpgradeResultCallback callback, int module) {
        OpenSDK.getInstance().sendCommandAsync(new CmdUpgradeTouchDriver(module), response -> onUpgradeTouchDriverFinished(callback, response));
    }

    /**
     * @deprecated get flicker free enable state
     */
    @Override
    @Deprecated
    public boolean isWatchdogEnabled() {
        // setWatchdogEnabled writes the flag this reads, through CmdSetFlickerFreeEnable.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetFlickerFreeEnable());
        RespBooleanResult result = ResponseParser.parseResult(response, RespBooleanResult.class);
        return result.getResult();
    }

    @Override
    public int addPowerControlTask(SDKPowerControlTask task) {
        // The one-argument CmdPowerControlTask form adds a task. The int in the reply is returned
        // as ResponseParser.getInt reads it; updatePowerControlTask uses the two-argument form
        // with an id.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdPowerControlTask(task));
        return ResponseParser.getInt(response);
    }

    /**
     * @deprecated set flicker free enable state
     */
    @Override
    @Deprecated
    public void setWatchdogEnabled(boolean enabled) {
        OpenSDK.getInstance().sendCommand(new CmdSetFlickerFreeEnable(enabled));
    }

    @Override
    public void upgradeCamera(final UpgradeResultCallback callback) {
        // Runs the 6mx0 upgrade asynchronously and reports through onUpgrade6mxFinished.
        OpenSDK.getInstance().sendCommandAsync(new CmdUpgrade6mx0(), response -> onUpgrade6mxFinished(callback, response));
    }

    /**
     * @deprecated get multi points writing state
     */
    @Override
    @Deprecated
    public boolean isWritingMode() {
        // Boolean read through RespBooleanResult, the pattern shared by most boolean getters in
        // this class.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetMultiPointsWriting());
        RespBooleanResult result = ResponseParser.parseResult(response, RespBooleanResult.class);
        return result.getResult();
    }

    @Override
    public boolean setAdbEnabled(boolean enabled) {
        // Writes the unknown-source status that isAdbEnabled reads back through
        // GET_UNKNOWN_SOURCE_STATUS.
        SDKResponse response = OpenSDK.getInstance().sendCommand(CmdSystem.obtain(SDKSystemType.SET_UNKNOWN_SOURCE_STATUS, enabled));
        // CmdSystem.obtain builds the command from a SDKSystemType plus the value. getBoolean then
        // reads the reply's boolean without a typed response class.
        return ResponseParser.getBoolean(response);
    }

    /**
     * @deprecated get PS175 version
     */
    @Override
    @Deprecated
    public String getSerialNumber() {
        // Returns the parsed string for CmdGetPs175Version.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetPs175Version());
        RespStringResult result = ResponseParser.parseResult(response, RespStringResult.class);
        return result.getResult();
    }

    /**
     * @deprecated get whether the cable network is connected
     */
    @Override
    @Deprecated
    public boolean isNetworkConnected() {
        // Queries only the cable network state through CmdIsCableNetworkConnected.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdIsCableNetworkConnected());
        RespBooleanResult result = ResponseParser.parseResult(response, RespBooleanResult.class);
        return result.getResult();
    }

    /**
     * @deprecated get IR lock status
     */
    @Override
    @Deprecated
    public boolean isFactoryMode() {
        // Reads the IR lock state that setTouchLocked writes.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetIRLockStatus());
        RespBooleanResult result = ResponseParser.parseResult(response, RespBooleanResult.class);
        return result.getResult();
    }

    /**
     * @deprecated reset system without a callback
     */
    @Override
    @Deprecated
    public void setGestureEnabled(boolean enabled) {
        // enabled becomes initSystem's force flag. Because the callback is null, the reset runs
        // asynchronously, this returns at once and the reply is never parsed.
        initSystem(enabled, null);
    }

    /**
     * @deprecated get RS232 status
     */
    @Override
    @Deprecated
    public boolean isLogEnabled() {
        // Reads the RS232 status that setLogEnabled writes.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetRs232Status());
        RespBooleanResult result = ResponseParser.parseResult(response, RespBooleanResult.class);
        return result.getResult();
    }

    /**
     * path is passed to CmdUpgradeOta without any null or empty check here; completion is reported
     * through onUpgradeOtaPathFinished.
     */
    @Override
    public void upgradeSystemFromFile(String path, final UpgradeResultCallback callback) {
        // Path form of the OTA upgrade. upgradeBluetooth sends it without a path.
        OpenSDK.getInstance().sendCommandAsync(new CmdUpgradeOta(path), response -> onUpgradeOtaPathFinished(callback, response));
    }

    /**
     * @deprecated get usb item list
     */
    @Override
    @Deprecated
    public List<SDKUsbItem> getUsbItems() {
        // Returns the list field of the parsed RespGetUsbItemList directly.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetUsbItemList());
        RespGetUsbItemList result = ResponseParser.parseResult(response, RespGetUsbItemList.class);
        return result.list;
    }

    @Override
    public void reboot() {
        // Sent synchronously, and the reply is ignored.
        OpenSDK.getInstance().sendCommand(new CmdReboot());
    }

    /**
     * @deprecated capture screen
     */
    @Override
    @Deprecated
    public Bitmap captureScreenExtended(Context context, boolean excludeWindow, boolean excludeStatusBar) {
        // Lazy creation on first use. Later calls reuse the same helper, so its setup cost is paid
        // once per instance.
        if (screenshotHelper == null) {
            screenshotHelper = new ScreenshotHelper();
        }
        // excludeWindow is negated before the call, so takeScreenshot receives true when the
        // window is to be kept. captureDefaultScreen passes excludeWindow false, so its call arrives here
        // as (true, true).
        return screenshotHelper.takeScreenshot(context, !excludeWindow, excludeStatusBar);
    }

    /**
     * @deprecated get screen status
     */
    @Override
    @Deprecated
    public boolean isDebugEnabled() {
        // setDebugEnabled writes the screen status this reads.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetScreenStatus());
        RespBooleanResult result = ResponseParser.parseResult(response, RespBooleanResult.class);
        return result.getResult();
    }

    /**
     * @deprecated get MAC address
     */
    @Override
    @Deprecated
    public String getMacAddress() {
        // Returns the parsed string for CmdGetMac.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetMac());
        RespStringResult result = ResponseParser.parseResult(response, RespStringResult.class);
        return result.getResult();
    }

    /**
     * Synchronous; the boolean in the reply is returned through RespBooleanResult.
     */
    @Override
    public boolean installApp(String filePath) {
        // The flag is true here and false in isAppInstalled.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdInstallAPK(filePath, true));
        RespBooleanResult result = ResponseParser.parseResult(response, RespBooleanResult.class);
        return result.getResult();
    }

    /**
     * @deprecated has wifi module
     */
    @Override
    @Deprecated
    public boolean isUserBuild() {
        // Boolean result of CmdHasWifiModule.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdHasWifiModule());
        RespBooleanResult result = ResponseParser.parseResult(response, RespBooleanResult.class);
        return result.getResult();
    }

    @Override
    public boolean isAdbEnabled() {
        // Reads the status written by setAdbEnabled.
        SDKResponse response = OpenSDK.getInstance().sendCommand(CmdSystem.obtain(SDKSystemType.GET_UNKNOWN_SOURCE_STATUS));
        // Uses the CmdSystem.obtain form without a value argument, since it only reads.
        return ResponseParser.getBoolean(response);
    }

    /**
     * @deprecated set is automatic upgrade enabled
     */
    @Override
    @Deprecated
    public void setAutoUpdate(boolean enabled) {
        // isAutoUpdate reads back the flag this writes.
        OpenSDK.getInstance().sendCommand(new CmdSetAutoUpgrade(enabled));
    }

    @Override
    public void setProgressCallback(final ProgressCallback callback) {
        // Starts CmdImportGMS asynchronously. The int read from the reply goes to onProgress, and
        // a null callback makes the reply ignored.
        OpenSDK.getInstance().sendCommandAsync(new CmdImportGMS(), response -> notifyIntResult(callback, response));
    }

    /**
     * @deprecated get board type
     */
    @Override
    @Deprecated
    public String getBoardName() {
        // Returns the parsed string for CmdGetBoardType.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetBoardType());
        RespStringResult result = ResponseParser.parseResult(response, RespStringResult.class);
        return result.getResult();
    }

    @Override
    public void upgradeScaler(final UpgradeResultCallback callback) {
        // Argument-less smart hub MCU upgrade. upgradeScalerFromFile sends the path form with the same
        // handling.
        OpenSDK.getInstance().sendCommandAsync(new CmdUpgradeSmartHubMcu(), new ResponseCallback() {
            @Override
            public void onCall(SDKResponse response) {
                // Goes straight to notifyUpgradeResult with no per-upgrade wrapper. The behaviour
                // is the same as the lambda-based upgrades.
                notifyUpgradeResult(response, callback);
            }
        });
    }

    /**
     * @deprecated set front usb source
     */
    @Override
    @Deprecated
    public void setUsbSource(SDKUSBSource usbSource) {
        // Always targets UsbType.FRONT, matching getUsbSource.
        OpenSDK.getInstance().sendCommand(new CmdSetUsbSource(UsbType.FRONT, usbSource));
    }

    @Override
    public int getBootCount() {
        // Returns the int read from the CmdGetMaxSupportedPowerControlTaskNumber reply.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetMaxSupportedPowerControlTaskNumber());
        return ResponseParser.getInt(response);
    }

    /**
     * @deprecated get MCU version
     */
    @Override
    @Deprecated
    public String getFirmwareVersion() {
        // Uses ResponseParser.getString directly instead of parsing a RespStringResult as the
        // other string getters do.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetMcuVersion());
        return ResponseParser.getString(response);
    }

    @Override
    public void upgradeEdid(final UpgradeResultCallback callback) {
        // Asynchronous front-USB system upgrade, reported through onUpgradeSystemFrontUsbFinished.
        OpenSDK.getInstance().sendCommandAsync(new CmdUpgradeSystemWithFrontUsb(), response -> onUpgradeSystemFrontUsbFinished(callback, response));
    }

    /**
     * @deprecated set tool bar state by its ordinal
     */
    @Override
    @Deprecated
    public void setLanguage(String label) {
        try {
            // The label is parsed as a decimal index into SDKToolBarState.values(), so "0" selects
            // the first declared state. The same number is the ordinal that getSleepTimeout
            // returns, so reordering the enum changes the meaning of both calls.
            OpenSDK.getInstance().sendCommand(new CmdSetToolBarState(SDKToolBarState.values()[Integer.valueOf(label)]));
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            // Catches bad input: "abc" or null raises NumberFormatException, and "-1" or any
            // number at or above values().length raises an array index exception. Either case is
            // logged and no command is sent.
            Logger.errorThrowable(TAG, e);
        }
    }

    /**
     * @deprecated set machine sn
     */
    @Override
    @Deprecated
    public void setBuildNumber(String buildNumber) {
        // getBuildNumber reads back the serial this writes, through CmdGetMachineSN.
        OpenSDK.getInstance().sendCommand(new CmdSetMachineSN(buildNumber));
    }

    /**
     * @deprecated capture screen
     */
    @Override
    @Deprecated
    public Bitmap captureDefaultScreen(Context context) {
        // excludeWindow is fixed to false here, and the status bar is excluded by captureScreen.
        return captureScreen(context, false);
    }

    /**
     * @deprecated set OSD status
     */
    @Override
    @Deprecated
    public void setStatusBarVisible(boolean enabled) {
        // enabled becomes the OSD status sent with CmdSetOsdStatus.
        OpenSDK.getInstance().sendCommand(new CmdSetOsdStatus(enabled));
    }

    /**
     * @deprecated get touch status
     */
    @Override
    @Deprecated
    public boolean isTouchEnabled() {
        // setTouchEnabled writes the touch status this reads.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetTouchStatus());
        RespBooleanResult result = ResponseParser.parseResult(response, RespBooleanResult.class);
        return result.getResult();
    }

    /**
     * @deprecated get launcher mode
     */
    @Override
    @Deprecated
    public SDKLauncherMode getLauncherMode() {
        // Returns the launcherMode field of the parsed RespGetLauncherMode.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetLauncherMode());
        RespGetLauncherMode launcherModeResponse = ResponseParser.parseResult(response, RespGetLauncherMode.class);
        return launcherModeResponse.launcherMode;
    }

    /**
     * @deprecated set device alias name
     */
    @Override
    @Deprecated
    public void setDeviceName(String deviceName) {
        // deviceName is passed to CmdSetDeviceAliasName as given.
        OpenSDK.getInstance().sendCommand(new CmdSetDeviceAliasName(deviceName));
    }

    /**
     * @deprecated get panel version
     */
    @Override
    @Deprecated
    public String getCustomVersion() {
        // Returns the parsed string for CmdGetPanelVersion.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetPanelVersion());
        RespStringResult result = ResponseParser.parseResult(response, RespStringResult.class);
        return result.getResult();
    }

    /**
     * @deprecated get EP9461 version 1
     */
    @Override
    @Deprecated
    public String getMemoryInfo() {
        // Reads the first EP9461 version; getKernelVersion reads the second.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetEp9461Version1());
        RespStringResult result = ResponseParser.parseResult(response, RespStringResult.class);
        return result.getResult();
    }

    /**
     * Completion is reported through onUpgradeTouchFinished, which accepts a null callback.
     */
    @Override
    public void upgradeTouchFrame(final UpgradeResultCallback callback) {
        // Argument-less touch upgrade. upgradeTouchFrameFromFile sends the path form.
        OpenSDK.getInstance().sendCommandAsync(new CmdUpgradeTouch(), response -> onUpgradeTouchFinished(callback, response));
    }

    /**
     * @deprecated set screen status
     */
    @Override
    @Deprecated
    public void setDebugEnabled(boolean enabled) {
        // isDebugEnabled reads back the screen status this writes.
        OpenSDK.getInstance().sendCommand(new CmdSetScreenStatus(enabled));
    }

    /**
     * @deprecated execute shell command and return its message
     */
    @Override
    @Deprecated
    public String getSystemProperty(String propertyName) {
        // propertyName is sent as the shell command text itself, through CmdExecShellCommand, the
        // same command executeShell uses.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdExecShellCommand(propertyName));
        RespShellCommand result = ResponseParser.parseResult(response, RespShellCommand.class);
        // Only the message of the shell result is returned. executeShell returns the whole
        // SDKShellResult instead.
        SDKShellResult shellResult = result.getShellResult();
        return shellResult.getMessage();
    }

    /**
     * @deprecated get android version
     */
    @Override
    @Deprecated
    public String getAndroidVersion() {
        // Returns the parsed string for CmdGetAndroidVersion.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetAndroidVersion());
        RespStringResult result = ResponseParser.parseResult(response, RespStringResult.class);
        return result.getResult();
    }

    /**
     * type is carried by CmdSystem.obtain with HARDWARE_TEST. The method returns at once, and the
     * reply's bytes reach the callback through notifyByteArrayResult.
     */
    @Override
    public void runHardwareTest(SDKHardwareTestType type, final DataCallback<byte[]> callback) {
        OpenSDK.getInstance().sendCommandAsync(CmdSystem.obtain(SDKSystemType.HARDWARE_TEST, type),
                response -> notifyByteArrayResult(callback, response));
    }

    /**
     * @deprecated get machine sn
     */
    @Override
    @Deprecated
    public String getBuildNumber() {
        // setBuildNumber writes the serial this reads.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetMachineSN());
        RespStringResult result = ResponseParser.parseResult(response, RespStringResult.class);
        return result.getResult();
    }

    @Override
    public void goToSleep() {
        // Sends the MCU fake-standby notice synchronously, with no argument and no result.
        OpenSDK.getInstance().sendCommand(new CmdNotifyMcuEnterFakeStandbyState());
    }

    /**
     * @deprecated get auto upgrade on
     */
    @Override
    @Deprecated
    public boolean isAutoUpdate() {
        // Reads the flag setAutoUpdate writes.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetAutoUpgrade());
        RespBooleanResult result = ResponseParser.parseResult(response, RespBooleanResult.class);
        return result.getResult();
    }

    @Override
    public void setBootDelay(int delay) {
        // The int goes to CmdPowerOff unchanged. wakeUp sends the same command with -1.
        OpenSDK.getInstance().sendCommand(new CmdPowerOff(delay));
    }

    /**
     * @deprecated get pc status
     */
    @Override
    @Deprecated
    public SDKPCStatus getPcStatus() {
        // Returns the pcStatus field of the parsed RespGetPcStatus.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetPcStatus());
        RespGetPcStatus pcStatusResponse = ResponseParser.parseResult(response, RespGetPcStatus.class);
        return pcStatusResponse.pcStatus;
    }

    @Override
    public void upgradeBluetooth(final UpgradeResultCallback callback) {
        // Argument-less CmdUpgradeOta; upgradeSystemFromFile sends the path form.
        OpenSDK.getInstance().sendCommandAsync(new CmdUpgradeOta(), response -> onUpgradeOtaFinished(callback, response));
    }

    /**
     * @deprecated get HDCP 1
     */
    @Override
    @Deprecated
    public String getManufacturer() {
        // CmdGetHdcp1 counterpart of getBrand.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetHdcp1());
        RespStringResult result = ResponseParser.parseResult(response, RespStringResult.class);
        return result.getResult();
    }

    @Override
    public void addUpgradeCallback(final UpgradeCallback callback) {
        // Each call sends a new CmdUpgradeTouchAndMcu. Because notifyTouchAndMcuUpgradeInfo has no
        // null check, callback must be non-null.
        OpenSDK.getInstance().sendCommandAsync(new CmdUpgradeTouchAndMcu(), response -> notifyTouchAndMcuUpgradeInfo(callback, response));
    }

    @Override
    public void wakeUp() {
        // Fixed argument -1; setBootDelay is the form that takes a variable value.
        OpenSDK.getInstance().sendCommand(new CmdPowerOff(-1));
    }

    /**
     * @deprecated set no signal time
     */
    @Override
    @Deprecated
    public void setStandbyMode(int mode) {
        // mode is passed to CmdSetNoSignalTime unchanged; getStandbyMode reads it back.
        OpenSDK.getInstance().sendCommand(new CmdSetNoSignalTime(mode));
    }

    /**
     * @deprecated get tool bar state ordinal
     */
    @Override
    @Deprecated
    public int getSleepTimeout() {
        // The reply is parsed into RespGetToolBarState, whose toolBarState is an SDKToolBarState
        // enum value.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetToolBarState());
        RespGetToolBarState respGetToolBarState = ResponseParser.parseResult(response, RespGetToolBarState.class);
        // Returns the enum ordinal, the same index setLanguage accepts as text. For example,
        // the third declared state yields 2.
        return respGetToolBarState.toolBarState.ordinal();
    }

    @Override
    public boolean setProperty(String propertyName, String propertyValue) {
        // Uses the three-argument CmdInstallAPK form with name, value and true. The boolean from
        // the reply is returned.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdInstallAPK(propertyName, propertyValue, true));
        RespBooleanResult result = ResponseParser.parseResult(response, RespBooleanResult.class);
        return result.getResult();
    }

    /**
     * @deprecated set LED logo status
     */
    @Override
    @Deprecated
    public void setAirplaneMode(boolean enabled) {
        // isStandby reads the LED logo status this writes.
        OpenSDK.getInstance().sendCommand(new CmdSetLedLogoStatus(enabled));
    }

    @Override
    public void upgradeMcuFromFile(String path, final UpgradeResultCallback callback) {
        // Path form of the MCU upgrade that upgradeMcu sends without arguments.
        OpenSDK.getInstance().sendCommandAsync(new CmdUpgradeMcu(path), response -> onUpgradeMcuPathFinished(callback, response));
    }

    /**
     * @deprecated get product version
     */
    @Override
    @Deprecated
    public String getSystemVersion() {
        // Returns the parsed string for CmdGetProductVersion.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetProductVersion());
        RespStringResult result = ResponseParser.parseResult(response, RespStringResult.class);
        return result.getResult();
    }

    @Override
    public String getProperty(String propertyName) {
        // Runs propertyName through the as-user variant of the shell command, unlike getSystemProperty.
        // Only the message is returned, and the rest of the shell result is dropped.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdExecShellCommandAsUser(propertyName));
        // Parsed into RespShellCommand exactly as in getSystemProperty.
        RespShellCommand result = ResponseParser.parseResult(response, RespShellCommand.class);
        SDKShellResult sdkShellResult = result.getShellResult();
        return sdkShellResult.getMessage();
    }

    /**
     * @deprecated get RTC status
     */
    @Override
    @Deprecated
    public boolean isSystemReady() {
        // Boolean read with ResponseParser.getBoolean rather than through RespBooleanResult.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetRtcStatus());
        return ResponseParser.getBoolean(response);
    }

    @Override
    public void upgradeSystem(final UpgradeResultCallback callback) {
        // Asynchronous system upgrade, reported through onUpgradeSystemFinished.
        OpenSDK.getInstance().sendCommandAsync(new CmdUpgradeSystem(), response -> onUpgradeSystemFinished(callback, response));
    }

    /**
     * @deprecated get touch version
     */
    @Override
    @Deprecated
    public String getTouchVersion() {
        // Returns the parsed string for CmdGetTouchVersion.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetTouchVersion());
        RespStringResult result = ResponseParser.parseResult(response, RespStringResult.class);
        return result.getResult();
    }

    @Override
    public void upgradeScalerFromFile(String path, final UpgradeResultCallback callback) {
        // Path form of the smart hub MCU upgrade; its reply is handled exactly as in
        // upgradeScaler.
        OpenSDK.getInstance().sendCommandAsync(new CmdUpgradeSmartHubMcu(path), new ResponseCallback() {
            @Override
            public void onCall(SDKResponse response) {
                notifyUpgradeResult(response, callback);
            }
        });
    }

    /**
     * @deprecated freeze screen
     */
    @Override
    @Deprecated
    public void enterStandby() {
        // Sends CmdFreezeScreen and ignores the reply.
        OpenSDK.getInstance().sendCommand(new CmdFreezeScreen());
    }

    @Override
    public SDKShellResult executeShell(String command) {
        // Unlike getSystemProperty and getProperty, this returns the whole shell result, not just its
        // message.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdExecShellCommand(command));
        // The full SDKShellResult is returned, so callers get more than the message that
        // getSystemProperty returns.
        RespShellCommand respShellCommand = ResponseParser.parseResult(response, RespShellCommand.class);
        return respShellCommand.getShellResult();
    }

    @Override
    @Deprecated
    public void releaseCapture() {
        // Local call to the shared recorder; no command goes through OpenSDK.
        ScreenRecordHelper.INSTANCE.stopRecord();
    }

    @Override
    public void shutdown() {
        // Synchronous CmdCloseSystem, and the reply is ignored.
        OpenSDK.getInstance().sendCommand(new CmdCloseSystem());
    }

    /**
     * @deprecated get key lock status
     */
    @Override
    @Deprecated
    public boolean isUpgrading() {
        // Reads the key lock state that setKeyLocked writes.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetKeyLockStatus());
        RespBooleanResult result = ResponseParser.parseResult(response, RespBooleanResult.class);
        return result.getResult();
    }

    @Override
    public void clearPowerControlTasks() {
        // No-argument form of the removal command that setAutoSleepTime sends with a scheduler id.
        OpenSDK.getInstance().sendCommand(new CmdRemovePowerControlTask());
    }

    /**
     * @deprecated get EP9461 version 2
     */
    @Override
    @Deprecated
    public String getKernelVersion() {
        // Reads the second EP9461 version; getMemoryInfo reads the first.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetEp9461Version2());
        RespStringResult result = ResponseParser.parseResult(response, RespStringResult.class);
        return result.getResult();
    }

    @Override
    public void initSystem(boolean force, final SDKCallback.OnInitSystemFinished initSystemFinished) {
        // The force flag goes to CmdResetSystem. The callback may be null.
        OpenSDK.getInstance().sendCommandAsync(new CmdResetSystem(force), response -> notifyInitSystemFinished(initSystemFinished, response));
    }

    /**
     * @deprecated get LED logo status
     */
    @Override
    @Deprecated
    public boolean isStandby() {
        // Reads the LED logo status that setAirplaneMode writes.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetLedLogoStatus());
        RespBooleanResult result = ResponseParser.parseResult(response, RespBooleanResult.class);
        return result.getResult();
    }

    @Override
    public boolean uninstallApp(String filePath) {
        // filePath is passed to CmdUninstallAPK as given, and the boolean reply is returned.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdUninstallAPK(filePath));
        RespBooleanResult result = ResponseParser.parseResult(response, RespBooleanResult.class);
        return result.getResult();
    }

    /**
     * @deprecated set key lock status
     */
    @Override
    @Deprecated
    public void setKeyLocked(boolean locked, boolean persist) {
        // Both flags go to CmdSetKeyLockStatus in the order given; isUpgrading reads the state
        // back.
        OpenSDK.getInstance().sendCommand(new CmdSetKeyLockStatus(locked, persist));
    }

    @Override
    public int[] getPowerControlTaskIds() {
        // Returns the int array ResponseParser.getIntArray reads. These ids are what
        // getPowerControlTask, updatePowerControlTask and setAutoSleepTime take.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetAddedTaskIDs());
        return ResponseParser.getIntArray(response);
    }

    /**
     * @deprecated get LVDS
     */
    @Override
    @Deprecated
    public String getIpAddress() {
        // Returns the parsed string for CmdGetLvds.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetLvds());
        RespStringResult result = ResponseParser.parseResult(response, RespStringResult.class);
        return result.getResult();
    }

    @Override
    public boolean updatePowerControlTask(int schedulerId, SDKPowerControlTask task) {
        // The two-argument CmdPowerControlTask form, which carries the schedulerId of the task to
        // replace. The boolean comes from getBoolean.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdPowerControlTask(schedulerId, task));
        return ResponseParser.getBoolean(response);
    }

    @Override
    @Deprecated
    public int readFrameBuffer(byte[] data) {
        // The caller supplies the buffer. The int that ScreenRecordHelper.readFrame returns is
        // passed back unchanged.
        return ScreenRecordHelper.INSTANCE.readFrame(data);
    }

    @Override
    public void showSystemSettings() {
        // Sends CmdCloseWithPcOnInPc synchronously and ignores the reply.
        OpenSDK.getInstance().sendCommand(new CmdCloseWithPcOnInPc());
    }

    @Override
    @Deprecated
    public void clearCache() {
        // Starts recording locally through ScreenRecordHelper; releaseCapture is its counterpart.
        ScreenRecordHelper.INSTANCE.startRecord();
    }

    @Override
    public void restartLauncher() {
        // Sends CmdReplaceGeneralAPK and ignores the reply.
        OpenSDK.getInstance().sendCommand(new CmdReplaceGeneralAPK());
    }

    /**
     * @deprecated get encrypted device name
     */
    @Override
    @Deprecated
    public String getDeviceId() {
        // Returns the parsed string for CmdGetEncryptedDeviceName.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetEncryptedDeviceName());
        RespStringResult result = ResponseParser.parseResult(response, RespStringResult.class);
        return result.getResult();
    }

    @Override
    public void upgradeTouchFrameFromFile(String path, final UpgradeResultCallback callback) {
        // Path form of upgradeTouchFrame; it uses an anonymous ResponseCallback that goes straight
        // to notifyUpgradeResult.
        OpenSDK.getInstance().sendCommandAsync(new CmdUpgradeTouch(path), new ResponseCallback() {
            @Override
            public void onCall(SDKResponse response) {
                notifyUpgradeResult(response, callback);
            }
        });
    }

    /**
     * @deprecated set touch status
     */
    @Override
    @Deprecated
    public void setTouchEnabled(boolean enabled) {
        // isTouchEnabled reads back the touch status this writes.
        OpenSDK.getInstance().sendCommand(new CmdSetTouchStatus(enabled));
    }

    @Override
    public void removeUpgradeCallback(final UpgradeCallback callback) {
        // Sends CmdUpgradeAll and hands its reply to notifyUpgradeAllInfo, so callback must be
        // non-null. The class keeps no callback list, so nothing is unregistered here.
        OpenSDK.getInstance().sendCommandAsync(new CmdUpgradeAll(), response -> notifyUpgradeAllInfo(callback, response));
    }
}
