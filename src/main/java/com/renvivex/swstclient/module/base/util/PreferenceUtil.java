package com.renvivex.swstclient.module.base.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.AppHolder;

/**
 * The app's settings, kept in the default shared preferences (where the develop screen's switches
 * live too).
 */
public class PreferenceUtil {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppHolder.getInstance().getContext());
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key) {
        return getIntOrDefault(key, 0);
    }

    public static int getIntOrDefault(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
