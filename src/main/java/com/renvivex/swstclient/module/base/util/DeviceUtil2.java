/*
 * Identifies the target hardware: a device qualifies only when the build display string starts
 * with one of two prefixes and the screen is large or extra-large.
 */
package com.renvivex.swstclient.module.base.util;

import android.content.res.Configuration;
import android.os.Build;

import app.AppHolder;

/**
 * 设备相关
 *
 */
public class DeviceUtil2 {

    private static final String renvivexHraPrefix = "renvivex_HRA";
    private static final String renvivexOsPrefix = "renvivexOS";
    /**
     * Build.DISPLAY is read once, when the class loads.
     */
    private static final String displayVersion = Build.DISPLAY;

    private DeviceUtil2() {
    }

    public static boolean isRenvivexDevice() {
        return isRenvivexBuild() && isLargeScreen();
    }

    /**
     * Reads the app context's current configuration, so the AppHolder context must already exist.
     */
    public static boolean isLargeScreen() {
        return (AppHolder.getInstance().getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static boolean isRenvivexBuild() {
        return (displayVersion.startsWith(renvivexHraPrefix)) || displayVersion.startsWith(renvivexOsPrefix);
    }
}
