/*
 * Declares system-wide control: app install and removal, shell commands, properties, power control
 * tasks, sleep and wake, firmware upgrades and hardware tests. Most deprecated members repeat the
 * exact signatures of methods in SystemInfoProvider, SdkSettings, ScreenshotController,
 * NetworkController, DeviceStateController, TouchController and PowerController. Upgrades report
 * through three callback types: a per-call UpgradeResultCallback, UpgradeCallback listeners that
 * are added and removed, and a single ProgressCallback set with setProgressCallback.
 */
package sdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvivex.sdk.model.SDKCallback;
import com.renvivex.sdk.model.SDKHardwareTestType;
import com.renvivex.sdk.model.SDKLauncherMode;
import com.renvivex.sdk.model.SDKPCStatus;
import com.renvivex.sdk.model.SDKPowerControlTask;
import com.renvivex.sdk.model.SDKShellResult;
import com.renvivex.sdk.model.SDKUSBSource;
import com.renvivex.sdk.model.SDKUpgradeResult;
import com.renvivex.sdk.model.SDKUpgradeType;
import com.renvivex.sdk.model.SDKUsbItem;

import java.util.List;

public interface SystemController {

    /**
     * Set through setProgressCallback, which takes one callback, unlike UpgradeCallback, which is
     * added and removed.
     */
    public interface ProgressCallback {
        void onProgress(int progress);
    }

    /**
     * Unlike UpgradeResultCallback, this also receives the SDKUpgradeType, so one listener added
     * through addUpgradeCallback can tell results of different upgrade kinds apart.
     */
    public interface UpgradeCallback {
        void onUpgradeResult(SDKUpgradeType type, SDKUpgradeResult result);
    }

    public interface UpgradeResultCallback {
        void onResult(SDKUpgradeResult result);
    }

    /**
     * Same signature as SystemInfoProvider.getSystemVersion. The other deprecated information
     * getters below likewise repeat SystemInfoProvider methods.
     */
    @Deprecated
    String getSystemVersion();

    boolean setAutoSleepTime(int time);

    @Deprecated
    String getFirmwareVersion();

    @Deprecated
    int getStandbyMode();

    @Deprecated
    String getKernelVersion();

    void upgradeSystem(UpgradeResultCallback callback);

    @Deprecated
    SDKUSBSource getUsbSource();

    /**
     * addPowerControlTask returns an int, while getPowerControlTask and updatePowerControlTask
     * take an int id. getPowerControlTaskIds lists ids, and clearPowerControlTasks removes all
     * tasks.
     */
    SDKPowerControlTask getPowerControlTask(int id);

    /**
     * Same signature as ScreenshotController.captureScreen, as are the deprecated
     * captureScreenExtended, captureDefaultScreen, releaseCapture, readFrameBuffer and clearCache.
     */
    @Deprecated
    Bitmap captureScreen(Context context, boolean includeOverlay);

    void setBootDelay(int delay);

    /**
     * Same signature as DeviceStateController.setKeyLocked; the deprecated setAirplaneMode also
     * matches that interface.
     */
    @Deprecated
    void setKeyLocked(boolean locked, boolean persist);

    boolean installApp(String path);

    /**
     * Same signature as SdkSettings.getDeviceName, as are the deprecated name, language, build
     * number, debug, auto-update and sleep-timeout members.
     */
    @Deprecated
    String getDeviceName();

    @Deprecated
    void restoreFactorySettings();

    @Deprecated
    void setWatchdogEnabled(boolean enabled);

    /**
     * Takes the callback before an int module, whereas the FromFile upgrade methods take the path
     * first and the callback last.
     */
    void upgradeModule(UpgradeResultCallback callback, int module);

    @Deprecated
    boolean isAutoUpdate();

    int addPowerControlTask(SDKPowerControlTask task);

    @Deprecated
    void setAutoUpdate(boolean enabled);

    void upgradeMcu(UpgradeResultCallback callback);

    @Deprecated
    boolean isFactoryMode();

    boolean setAdbEnabled(boolean enabled);

    @Deprecated
    String getSerialNumber();

    @Deprecated
    boolean isAdbEnabled();

    @Deprecated
    boolean isWatchdogEnabled();

    @Deprecated
    void setLogEnabled(boolean enabled);

    @Deprecated
    boolean isLogEnabled();

    /**
     * upgradeSystem, upgradeMcu, upgradeScaler and upgradeTouchFrame each have a FromFile variant
     * taking a path; upgradeEdid, upgradeBluetooth, upgradeCamera and upgradeModule do not.
     */
    void upgradeSystemFromFile(String path, UpgradeResultCallback callback);

    @Deprecated
    List<SDKUsbItem> getUsbItems();

    /**
     * reboot and shutdown share their signatures with PowerController and are not deprecated here.
     */
    void reboot();

    @Deprecated
    Bitmap captureScreenExtended(Context context, boolean includeOverlay, boolean scaled);

    @Deprecated
    boolean isUpgrading();

    /**
     * Same signature as NetworkController.getIpAddress, as are the deprecated isNetworkConnected
     * and getMacAddress.
     */
    @Deprecated
    String getIpAddress();

    boolean uninstallApp(String packageName);

    @Deprecated
    boolean isNetworkConnected();

    boolean isSystemReady();

    @Deprecated
    void setDebugEnabled(boolean enabled);

    void setProgressCallback(ProgressCallback callback);

    @Deprecated
    String getBoardName();

    void upgradeScaler(UpgradeResultCallback callback);

    @Deprecated
    void setUsbSource(SDKUSBSource source);

    int getBootCount();

    @Deprecated
    String getMacAddress();

    void upgradeEdid(UpgradeResultCallback callback);

    @Deprecated
    void setDeviceName(String deviceName);

    @Deprecated
    void setLanguage(String language);

    @Deprecated
    Bitmap captureDefaultScreen(Context context);

    /**
     * Same signature as TouchController.setTouchEnabled; DeviceStateController's version takes an
     * extra persist flag.
     */
    @Deprecated
    void setTouchEnabled(boolean enabled);

    @Deprecated
    boolean isTouchEnabled();

    @Deprecated
    SDKLauncherMode getLauncherMode();

    @Deprecated
    void setBuildNumber(String buildNumber);

    @Deprecated
    String getBrand();

    @Deprecated
    String getManufacturer();

    void upgradeTouchFrame(UpgradeResultCallback callback);

    @Deprecated
    void setStatusBarVisible(boolean visible);

    /**
     * The deprecated getProperty sits beside the non-deprecated setProperty and getSystemProperty,
     * which also take a String key.
     */
    @Deprecated
    String getProperty(String key);

    @Deprecated
    String getMemoryInfo();

    void runHardwareTest(SDKHardwareTestType testType, DataCallback<byte[]> callback);

    @Deprecated
    String getBuildNumber();

    void shutdown();

    @Deprecated
    boolean isDebugEnabled();

    void setPowerLightMode(int mode);

    @Deprecated
    SDKPCStatus getPcStatus();

    void upgradeBluetooth(UpgradeResultCallback callback);

    @Deprecated
    String getAndroidVersion();

    void addUpgradeCallback(UpgradeCallback callback);

    void restartLauncher();

    @Deprecated
    void setStandbyMode(int mode);

    @Deprecated
    int getSleepTimeout();

    boolean setProperty(String key, String value);

    @Deprecated
    void setAirplaneMode(boolean enabled);

    void upgradeMcuFromFile(String path, UpgradeResultCallback callback);

    @Deprecated
    String getMainboardVersion();

    String getSystemProperty(String key);

    @Deprecated
    boolean isUserBuild();

    void upgradeCamera(UpgradeResultCallback callback);

    @Deprecated
    String getDeviceId();

    void upgradeScalerFromFile(String path, UpgradeResultCallback callback);

    @Deprecated
    void enterStandby();

    SDKShellResult executeShell(String command);

    @Deprecated
    void releaseCapture();

    void wakeUp();

    @Deprecated
    boolean isWritingMode();

    void goToSleep();

    @Deprecated
    String getBuildTime();

    void initSystem(boolean force, SDKCallback.OnInitSystemFinished callback);

    @Deprecated
    boolean isStandby();

    boolean isAppInstalled(String packageName);

    @Deprecated
    void setTouchLocked(boolean locked, boolean persist);

    int[] getPowerControlTaskIds();

    @Deprecated
    String getCustomVersion();

    boolean updatePowerControlTask(int id, SDKPowerControlTask task);

    @Deprecated
    int readFrameBuffer(byte[] buffer);

    void clearPowerControlTasks();

    @Deprecated
    void clearCache();

    void showSystemSettings();

    @Deprecated
    String getTouchVersion();

    void upgradeTouchFrameFromFile(String path, UpgradeResultCallback callback);

    @Deprecated
    void setGestureEnabled(boolean enabled);

    void removeUpgradeCallback(UpgradeCallback callback);
}
