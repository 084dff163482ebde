/*
 * Collects static helpers for device state: system services, screen size and density, Wi-Fi name,
 * band and IP, memory and CPU width, storage folders, the soft keyboard, volume, and running
 * processes. Most services, paths and values are fetched on first use through the application
 * context from AppHolder and kept in static fields, so results stay fixed until a release or
 * refresh method clears them. Wi-Fi data flows from getWifiManager into a cached WifiInfo snapshot
 * that getWifiName and getCachedConnectionInfoIp read until refreshConnectionInfo replaces it.
 * Notification clearing is sent as actions on the EventBus.
 */
package com.renvivex.swstclient.module.base.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.hjq.permissions.XXPermissions;
import com.renvivex.log.loglib.LogManager;
import com.renvivex.swstclient.module.base.R;
import com.renvivex.swstclient.module.base.api.connectmode.IConnectModeManager;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.Action;
import com.renvivex.swstclient.module.base.component.action.ClearNotificationAction;

import app.AppHolder;
import io.netty.channel.Channel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.UUID;

/**
 * 设备相关工具类
 */
public class DeviceUtils {

    private static final String logTag = "a0";

    private static final int MAX_LINES = 16;

    /**
     * Request code that requestOverlayPermission passes to startActivityForResult, so a caller's
     * onActivityResult can recognise the overlay settings result by comparing against it.
     */
    public static final int REQUEST_CODE_OVERLAY = 0X123;

    /**
     * Lazily fetched system service; releaseInputMethodManager nulls it so the next getter call
     * fetches it again.
     */
    private static InputMethodManager inputMethodManager;

    /**
     * Shared by getCachedScreenWidth and getCachedScreenHeight: whichever runs first fills it, and
     * later rotations or display changes are not reflected.
     */
    private static Point screenSize;

    /**
     * Wi-Fi snapshot kept until refreshConnectionInfo replaces it; getWifiName and
     * getCachedConnectionInfoIp read this copy rather than asking WifiManager each time.
     */
    private static WifiInfo connectionInfo;

    private static WifiManager wifiManager;

    private static WindowManager windowManager;

    private static AudioManager audioManager;

    /**
     * -1 marks the music stream maximum as not yet fetched; releaseAudioManager does not reset it.
     */
    private static int maxStreamVolume = -1;

    private static String deviceModel;

    /**
     * Storage paths cached on first call of their getters and reused for the life of the process.
     */
    private static String feedbackDir;

    private static String downloadApkDir;

    private static String imageDir;

    private static String documentDir;

    private static String mediaDir;

    private static String ctcpDir;

    private DeviceUtils() {
    }

    /**
     * Fetches the music stream maximum from AudioManager on the first call only and reuses it
     * afterwards.
     */
    private static int getMaxVolume() {
        if (maxStreamVolume == -1) {
            maxStreamVolume = getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        return maxStreamVolume;
    }

    /**
     * Scales a raw stream volume to 0–100 and truncates, e.g. 7 of a maximum of 15 gives 46.67,
     * returned as 46.
     */
    private static int getVolumePercent(int volume) {
        return (int) (volume * 1.0 / getMaxVolume() * 100);
    }

    /**
     * Rounds half-up at the given number of decimal places using BigDecimal, e.g. 5.96 to one
     * place gives 6.0.
     */
    private static double roundTo(double origin, int roundTo) {
        return new BigDecimal(origin).setScale(roundTo, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Never returns null: a missing version name or any lookup failure yields an empty string, and
     * the failure is logged.
     */
    private static String getRawVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            if (TextUtils.isEmpty(versionName)) {
                versionName = "";
            }
        } catch (Exception e) {
            LogManager.e(logTag, "VersionInfo Exception" + e);
        }
        return versionName;
    }

    public static WifiManager getWifiManager() {
        if (wifiManager == null) {
            // Uses the application context so the cached manager holds no reference to a
            // short-lived activity.
            wifiManager = (WifiManager) AppHolder.getInstance().getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager;
    }

    private static WindowManager getWindowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager) AppHolder.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    public static AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) AppHolder.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    /**
     * Drops the cached AudioManager; the next getAudioManager call fetches a new one.
     */
    public static void releaseAudioManager() {
        audioManager = null;
    }

    public static InputMethodManager getInputMethodManager() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) AppHolder.getInstance().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }

    /**
     * The id this app installation goes by: a random UUID made on first use and then kept.
     */
    public static synchronized String getDeviceId() {
        // Synchronized so two first-time callers cannot each generate and store a different UUID.
        String id = PreferenceUtil.getString(AppConstants.androidSenderIdKey, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            PreferenceUtil.putString(AppConstants.androidSenderIdKey, id);
        }
        return id;
    }

    public static void keepScreenOn(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void releaseInputMethodManager() {
        inputMethodManager = null;
    }

    /**
     * Prefers the app's external files folder for the type and falls back to the internal files
     * folder when external storage is unavailable (null).
     */
    private static String getFilesDirPath(String type) {
        File dir = AppHolder.getInstance().getContext().getExternalFilesDir(type);
        if (dir != null) {
            return dir.getPath();
        } else {
            return AppHolder.getInstance().getContext().getFilesDir().getAbsolutePath();
        }
    }

    /**
     * Same lookup as getFilesDirPath, but the fallback is the internal cache folder, so content
     * there may be removed by the system when space runs low.
     */
    private static String getExternalFilesDirPath(String type) {
        File dir = AppHolder.getInstance().getContext().getExternalFilesDir(type);
        if (dir != null) {
            return dir.getPath();
        } else {
            return AppHolder.getInstance().getContext().getCacheDir().getAbsolutePath();
        }
    }

    private static WifiInfo getCachedConnectionInfo() {
        if (connectionInfo == null) {
            connectionInfo = getWifiManager().getConnectionInfo();
        }
        return connectionInfo;
    }

    public static boolean isWifiEnabled() {
        return getWifiManager().isWifiEnabled();
    }

    /**
     * SSIDs come wrapped in double quotes, so the first and last characters are cut; the
     * placeholder "<unknown ssid>" becomes "unknown ssid" after the cut and, like an empty SSID,
     * is reported as "Wi-Fi".
     */
    public static String getWifiName() {
        WifiInfo connectionInfo = getCachedConnectionInfo();
        String ssid = connectionInfo.getSSID();
        if (!TextUtils.isEmpty(ssid)) {
            String wifiName = ssid.substring(1, ssid.length() - 1);
            LogManager.d(logTag, "wifiName: " + wifiName);
            if ("unknown ssid".equals(wifiName)) {
                return "Wi-Fi";
            }
            return wifiName;
        }
        return "Wi-Fi";
    }

    /**
     * Reads a fresh WifiInfo, not the cache, and maps the frequency in MHz to a band: 2412 gives
     * "2.4GHz", 5180 gives "5GHz", anything outside both ranges gives "unknown channel band".
     */
    public static String getWifiBand() {
        WifiInfo connectionInfo = getWifiManager().getConnectionInfo();
        int frequency = connectionInfo.getFrequency();
        if (frequency > 2400 && frequency < 2500) {
            return "2.4GHz";
        } else if (frequency > 4900 && frequency < 5900) {
            return "5GHz";
        } else {
            return "unknown channel band";
        }
    }

    public static String getWifiSsid() {
        return getWifiManager().getConnectionInfo().getSSID();
    }

    public static String getDocumentDir() {
        if (documentDir == null) {
            // Document, media and image folders use the cache-folder fallback; feedback, ctcp and
            // download_apk folders use the internal-files fallback.
            documentDir = DeviceUtils.getExternalFilesDirPath("document");
        }
        return documentDir;
    }

    public static String getMediaDir() {
        if (mediaDir == null) {
            mediaDir = DeviceUtils.getExternalFilesDirPath("media");
        }
        return mediaDir;
    }

    public static String getFeedbackDir() {
        if (feedbackDir == null) {
            feedbackDir = DeviceUtils.getFilesDirPath("feedback");
        }
        return feedbackDir;
    }

    public static String getCtcpDir() {
        if (ctcpDir == null) {
            ctcpDir = DeviceUtils.getFilesDirPath("ctcp");
        }
        return ctcpDir;
    }

    public static String getImageDir() {
        if (imageDir == null) {
            imageDir = DeviceUtils.getExternalFilesDirPath("image");
        }
        return imageDir;
    }

    public static String getDownloadApkDir() {
        if (downloadApkDir == null) {
            downloadApkDir = DeviceUtils.getFilesDirPath("download_apk");
        }
        return downloadApkDir;
    }

    public static void toggleSoftInput() {
        getInputMethodManager().toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Only when the hide request reports a change is toggleSoftInput called and true returned;
     * otherwise the keyboard is left as it was.
     */
    public static boolean hideSoftInput(View view) {
        if (getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0)) {
            toggleSoftInput();
            return true;
        }
        return false;
    }

    public static boolean isInputMethodActive() {
        return getInputMethodManager().isActive();
    }

    /**
     * getCurrentFocus may be null when no view has focus; the resulting NullPointerException is
     * caught and printed, and nothing is hidden.
     */
    public static void hideKeyboard(Activity activity) {
        if (DeviceUtils.isInputMethodActive()) {
            try {
                DeviceUtils.getInputMethodManager()
                        .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps only the text before the first "(", e.g. "2.1.0(135)" gives "2.1.0"; a name with no
     * "(" or one starting with "(" is returned whole.
     */
    public static String getVersionName(Context context) {
        String version = getRawVersionName(context);
        int pos = version.indexOf("(");
        if (pos > 0 && pos < version.length()) {
            version = version.substring(0, pos);
        }
        return version;
    }

    public static boolean isChromeOs(Context context) {
        // ChromeOS is detected by the presence of this system feature, not by any build property.
        return context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    public static boolean isAndroid8OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isAndroid7OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isRtl(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isSamsung() {
        String brand = Build.BRAND;
        // Case-insensitive brand check; an empty or null brand counts as not Samsung.
        return !TextUtils.isEmpty(brand) && brand.toLowerCase().contains("samsung");
    }

    public static boolean isRedmiK20() {
        String model = Build.MODEL;
        boolean result = model != null && model.contains("Redmi K20 Pro");
        LogManager.d(logTag, "isRedmiK20 model:" + model + " result:" + result);
        return result;
    }

    public static boolean isPixelDevice() {
        String model = Build.MODEL.toLowerCase(Locale.ROOT);
        // AOSP emulators, whose model contains "aosp on", are treated as Pixel devices too.
        return model.contains("pixel") || isAospEmulator();
    }

    public static boolean isAospEmulator() {
        String model = Build.MODEL.toLowerCase(Locale.ROOT);
        return model.contains("aosp on");
    }

    public static boolean createDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return dir.mkdirs();
        }
        return true;
    }

    /**
     * Creates parent folders first, ignoring whether that succeeded, then the file; an existing
     * file counts as success and only an IOException returns false.
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        createDirectory(file.getParent());
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the kilobyte count from the first line of /proc/meminfo (second whitespace-separated
     * field) and rounds it up to whole gigabytes, e.g. 5870000 kB / 1048576 ≈ 5.6, giving 6.0;
     * returns 0 if the file cannot be read or parsed.
     */
    public static double getTotalMemoryGb() {
        BufferedReader localBufferedReader = null;
        String memoryStr = null;
        FileReader localFileReader = null;
        try {
            localFileReader = new FileReader("/proc/meminfo");
            localBufferedReader = new BufferedReader(localFileReader, 8192);
            String memStr = localBufferedReader.readLine();
            memoryStr = memStr.split("\\s+")[1];
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (localFileReader != null) {
                try {
                    localFileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        double memoryGb = 0;
        if (memoryStr != null) {
            memoryGb = (int) Math.ceil(Float.valueOf(memoryStr) / (1024f * 1024f));
        }
        return memoryGb;
    }

    /**
     * Looks only at the first line of /proc/cpuinfo: if it contains "arch64" in any case (e.g.
     * "AArch64"), 64 is returned, otherwise, or if the file is missing or unreadable, 32.
     */
    public static int getCpuArchBits() {
        File cpuInfoFile = new File("/proc/cpuinfo");
        int defaultBits = 32;
        if (cpuInfoFile.exists()) {
            BufferedReader bufferedReader = null;
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(cpuInfoFile);
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream), 512);
                String content = bufferedReader.readLine();
                if (content != null && content.length() > 0) {
                    if (content.toLowerCase(Locale.US).contains("arch64")) {
                        defaultBits = 64;
                    }
                }
            } catch (Throwable e) {
                // cpu info unreadable: keep the 32-bit default
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return defaultBits;
    }

    /**
     * True only when a running process has exactly this name and is at foreground importance; a
     * null process list counts as not foreground.
     */
    public static boolean isProcessForeground(ActivityManager am, String processName) {
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(processName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return isServiceRunning(am, className);
    }

    /**
     * Compares the fully qualified class name of each running service with the given name; a null
     * or empty list returns false.
     */
    public static boolean isServiceRunning(ActivityManager am, String className) {
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null || serviceList.isEmpty()) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as isProcessForeground, using the app's package name as the process name, so only
     * the main process counts.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts a clear action for notifications inside the app, carrying the session id as arg1 so
     * the handler can clear just that session.
     */
    public static void sendClearInsideNotification(int sessionId) {
        Action action = new ClearNotificationAction("NotificationLogic.action_clear_notification_inside");
        action.setArg1(sessionId);
        EventBus.getInstance().post(action);
    }

    public static void sendClearOutsideNotification(int sessionId) {
        Action action = new ClearNotificationAction("NotificationLogic.action_clear_notification_outside");
        action.setArg1(sessionId);
        EventBus.getInstance().post(action);
    }

    /**
     * Posts both the inside and outside clear actions without a session id.
     */
    public static void clearNotifications() {
        Action actionClearInside = new ClearNotificationAction("NotificationLogic.action_clear_notification_inside");
        EventBus.getInstance().post(actionClearInside);
        Action actionClearOutside = new ClearNotificationAction("NotificationLogic.action_clear_notification_outside");
        EventBus.getInstance().post(actionClearOutside);
    }

    public static String getDeviceModel() {
        if (deviceModel == null) {
            deviceModel = Build.MODEL;
        }
        return deviceModel;
    }

    public static int getScreenWidth() {
        return getScreenWidth(null);
    }

    /**
     * A null context skips the ChromeOS branch; on ChromeOS the configured width in dp is
     * converted to pixels, while elsewhere the default display's real size, including system bars,
     * is used.
     */
    public static int getScreenWidth(Context context) {
        Point size = new Point();
        if (context != null && isChromeOs(context)) {
            Configuration configuration = context.getResources().getConfiguration();
            return DimensionUtil.dpToPxInt(configuration.screenWidthDp);
        }
        Display display = getWindowManager().getDefaultDisplay();
        display.getRealSize(size);
        return size.x;
    }

    public static int getScreenHeight() {
        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getRealSize(size);
        return size.y;
    }

    /**
     * The new Point is stored before getRealSize fills it, which works because the same object is
     * then filled in place.
     */
    public static int getCachedScreenWidth() {
        Point size = new Point();
        if (screenSize == null) {
            screenSize = size;
            Display display = getWindowManager().getDefaultDisplay();
            display.getRealSize(size);
        }
        return screenSize.x;
    }

    public static int getCachedScreenHeight() {
        Point size = new Point();
        if (screenSize == null) {
            screenSize = size;
            Display display = getWindowManager().getDefaultDisplay();
            display.getRealSize(size);
        }
        return screenSize.y;
    }

    /**
     * Looks up the framework's status_bar_height dimension; returns 0 when the resource does not
     * exist.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Adjusts the music stream by one step without playing a sound or vibrating.
     */
    public static void increaseVolume() {
        getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    public static void decreaseVolume() {
        getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    public static int getVolumePercentNow() {
        int streamVolume = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        return getVolumePercent(streamVolume);
    }

    /**
     * Both ChromeOS version checks return false off ChromeOS; on ChromeOS they split at Android R.
     */
    public static boolean isChromeOsBelowR(Context context) {
        if (!isChromeOs(context)) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
    }

    public static boolean isChromeOsAndroidRPlus(Context context) {
        if (!isChromeOs(context)) {
            return false;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Divides real pixel size by the physical dpi on each axis and takes the hypotenuse, e.g.
     * 1080×2400 at 400 dpi gives 2.7 and 6.0 inches, sqrt(43.29) ≈ 6.58, rounded to 6.6; any
     * exception returns 0.
     */
    public static double getScreenDiagonalInches() {
        try {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            Point realSize = new Point();
            display.getRealSize(realSize);
            int screenWidth = realSize.x;
            int screenHeight = realSize.y;
            double diagonalInches = Math.sqrt(screenWidth / displayMetrics.xdpi * (screenWidth / displayMetrics.xdpi)
                    + screenHeight / displayMetrics.ydpi * (screenHeight / displayMetrics.ydpi));
            return roundTo(diagonalInches, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Rewrites density so the UI scales to a fixed design size: screens taller than 1.78:1 scale
     * the short side to 375 dp, others scale the long side to 812 dp. For 1080×2400 the ratio is
     * 2.22, so density = 1080/375 = 2.88 and densityDpi = 160×2.88 = 460; for 1600×2560 the ratio
     * is 1.6, so density = 2560/812 ≈ 3.15 and densityDpi = 504.
     */
    public static void setCustomDensity(Activity activity) {
        if (isChromeOs(activity)) {
            LogManager.d(logTag, "Running on chrome OS, don't set custom density.");
            return;
        }
        // Both the application's and the activity's metrics are changed so resources resolved
        // through either give the same scaling.
        DisplayMetrics metrics = activity.getApplication().getResources().getDisplayMetrics();
        float uiWidth;
        boolean isCustomAdaptation;
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);

        int width = Math.min(size.x, size.y);
        int height = Math.max(size.x, size.y);
        float ratio = height * 1.0f / width;
        if (ratio > 1.78f) {
            uiWidth = 375f;
            isCustomAdaptation = true;
        } else {
            uiWidth = 812f;
            isCustomAdaptation = false;
        }
        LogManager.d(logTag, "setCustomDensity ratio:" + ratio + " isBaseOnWidth:" + isCustomAdaptation
                + " width:" + width + " height:" + height);
        float targetDensity = isCustomAdaptation ? width / uiWidth : height / uiWidth;
        int targetDensityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * targetDensity);
        metrics.density = targetDensity;
        metrics.scaledDensity = targetDensity;
        metrics.densityDpi = targetDensityDpi;

        DisplayMetrics appMetrics = activity.getResources().getDisplayMetrics();
        appMetrics.density = targetDensity;
        appMetrics.scaledDensity = targetDensity;
        appMetrics.densityDpi = targetDensityDpi;
    }

    public static void setFullScreen(Activity activity) {
        Window window = activity.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static String intToIp(int addr) {
        StringBuilder sb = new StringBuilder();
        sb.append(addr & 0xff).append('.').append((addr >> 8) & 0xff).append('.').append((addr >> 16) & 0xff)
                .append('.').append((addr >> 24) & 0xff);
        return sb.toString();
    }

    /**
     * Inverse of intToIp; any address that is not 4 bytes long, such as IPv6, returns 0.
     */
    public static int ipToInt(InetAddress inetAddress) {
        byte[] addressBytes = inetAddress.getAddress();
        if (addressBytes.length != 4) {
            return 0;
        }
        // little-endian, matching WifiInfo.getIpAddress()
        int address = (addressBytes[3] & 0xFF) << 24;
        address |= (addressBytes[2] & 0xFF) << 16;
        address |= (addressBytes[1] & 0xFF) << 8;
        address |= addressBytes[0] & 0xFF;
        return address;
    }

    /**
     * InetAddress.getByName may perform a DNS lookup for a host name; an address that cannot be
     * resolved logs and returns 0.
     */
    public static int ipStringToInt(String ip) {
        int result = 0;
        try {
            return ipToInt(InetAddress.getByName(ip));
        } catch (UnknownHostException e) {
            LogManager.e(logTag, "ipToIntByString " + e);
        }
        return result;
    }

    /**
     * Calls Display.getRealMetrics by reflection to get the full height including system bars; any
     * failure returns 0.
     */
    public static int getRealScreenHeight() {
        int realHeight = 0;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, metrics);
            realHeight = metrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realHeight;
    }

    public static int getCachedConnectionInfoIp() {
        WifiInfo wifiInfo = getCachedConnectionInfo();
        return wifiInfo.getIpAddress();
    }

    /**
     * A Wi-Fi network counts as valid only if Wi-Fi is on and the lowercase SSID contains neither
     * "unknown" nor "ssid", which rules out "<unknown ssid>" and any name containing those
     * substrings.
     */
    private static boolean hasValidWifi() {
        String wifiName = getWifiSsid().toLowerCase();
        return isWifiEnabled()
                && !wifiName.contains("unknown")
                && !wifiName.contains("ssid");
    }

    /**
     * Replaces the cached Wi-Fi snapshot so later reads of the name and IP use current data.
     */
    public static void refreshConnectionInfo() {
        connectionInfo = getWifiManager().getConnectionInfo();
    }

    /**
     * True if the Wi-Fi network is connected or, failing that, if hasValidWifi still reports a
     * named network.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (networkInfo != null && networkInfo.isConnected()) || DeviceUtils.hasValidWifi();
    }

    /**
     * On ChromeOS the host's IPv4 address from a system property is used; if the property is empty
     * it falls back to the cached Wi-Fi IP, in the same little-endian form.
     */
    public static int getLocalIpAddress() {
        if (DeviceUtils.isChromeOs(AppHolder.getInstance().getContext())) {
            String ip = SystemPropertyUtils.get("arc.net.ipv4.host_address", "");
            LogManager.d(logTag, "ip: " + ip);
            if (!TextUtils.isEmpty(ip)) {
                return ipStringToInt(ip);
            }
        }
        return getCachedConnectionInfoIp();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the screen; if the location
     * settings screen cannot be opened, the general settings screen is opened instead.
     */
    public static void openLocationSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogManager.e(logTag, "Error when open location mode activity");
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static int getLocationMode(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
    }

    /**
     * A missing or unreadable setting defaults to 0, which equals LOCATION_MODE_OFF, so it reports
     * disabled.
     */
    public static boolean isLocationModeEnabled() {
        return getLocationMode(AppHolder.getInstance().getContext()) != Settings.Secure.LOCATION_MODE_OFF;
    }

    /**
     * Compares the full class name of the top activity in the most recent task; a null context or
     * empty name returns false.
     */
    public static boolean isTopActivity(Context context, String activityName) {
        if (context == null || TextUtils.isEmpty(activityName)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (taskInfo != null && taskInfo.size() > 0) {
            ComponentName componentName = taskInfo.get(0).topActivity;
            if (activityName.equals(componentName.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true and shows a hint toast when connect mode is both running and locked; callers
     * treat true as a reason to stop the requested action.
     */
    public static boolean checkConnectModeLock(Context context) {
        IConnectModeManager manager = AppHolder.getConnectModeManager();
        if (manager.isRunning() && manager.isLocked()) {
            ToastUtils.show(context, R.string.lock_mode_request_hint);
            return true;
        }
        return false;
    }

    /**
     * Formats the channel's peer as "host:port" from its socket address.
     */
    public static String getRemoteAddress(Channel channel) {
        InetSocketAddress socketAddress = (InetSocketAddress) channel.remoteAddress();
        return socketAddress.getAddress().getHostAddress() + ":" + socketAddress.getPort();
    }

    /**
     * With shouldGoToSetting, the app's permission settings page is opened and nothing else
     * happens; otherwise, on Android M and later, the overlay settings screen for the package is
     * launched only if overlay permission is not yet granted, and its result comes back under
     * REQUEST_CODE_OVERLAY.
     */
    public static void requestOverlayPermission(Activity activity, String packageName, boolean shouldGoToSetting) {
        Context appContext = activity.getApplicationContext();
        if (shouldGoToSetting) {
            XXPermissions.gotoPermissionSettings(activity, false);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canDrawOverlays = Settings.canDrawOverlays(appContext);
            if (!canDrawOverlays) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
                activity.startActivityForResult(intent, DeviceUtils.REQUEST_CODE_OVERLAY);
            }
        }
    }

    /**
     * Searches only fields declared on this class, not inherited ones, matching by the "." + name
     * suffix of each field's string form; throws NoSuchElementException when none matches.
     */
    public static Field findDeclaredField(Class<?> klass, String name) {
        for (Field field : klass.getDeclaredFields()) {
            if (field.toString().endsWith("." + name)) {
                return field;
            }
        }
        throw new NoSuchElementException();
    }
}
