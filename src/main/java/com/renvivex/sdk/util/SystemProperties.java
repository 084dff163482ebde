/*
 * Reads and writes platform system properties by calling the hidden android.os.SystemProperties
 * class through reflection. Any failure is logged and swallowed.
 */
package com.renvivex.sdk.util;

import android.annotation.SuppressLint;

import java.lang.reflect.Method;

class SystemProperties {
    private static final String TAG_INTERNAL = "SystemPropertiesInternal";
    private static final String SYSTEM_PROPERTIES_CLASS = "android.os.SystemProperties";

    private SystemProperties() {

    }

    static String get(String key) {
        String ret = null;
        try {
            @SuppressLint("PrivateApi") Class<?> clazz = Class.forName(SYSTEM_PROPERTIES_CLASS);
            Method mGet = clazz.getMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored.
            ret = (String) mGet.invoke(clazz, key);
        } catch (Exception exception) {
            Logger.error(TAG_INTERNAL, exception.getMessage());
        }
        return ret;
    }

    /**
     * Returns the default when the property is unset, but null rather than the default when
     * reflection fails.
     */
    static String getWithDefault(String key, String defaultValue) {
        String ret = null;
        try {
            @SuppressLint("PrivateApi") Class<?> clazz = Class.forName(SYSTEM_PROPERTIES_CLASS);
            Method mGet = clazz.getMethod("get", String.class, String.class);
            ret = (String) mGet.invoke(clazz, key, defaultValue);
        } catch (Exception exception) {
            Logger.error(TAG_INTERNAL, exception.getMessage());
        }

        return ret;
    }

    static boolean getBoolean(String key, boolean dft) {
        // Boolean.valueOf is true only for "true" in any letter case, and null or other text gives
        // false.
        String value = getWithDefault(key, String.valueOf(dft));
        return Boolean.valueOf(value);
    }

    /**
     * Failures are only logged, so the caller cannot tell whether the write happened.
     */
    public static void set(String key, String value) {
        try {
            @SuppressLint("PrivateApi") Class<?> clazz = Class.forName(SYSTEM_PROPERTIES_CLASS);
            Method mSet = clazz.getMethod("set", String.class, String.class);
            mSet.invoke(clazz, key, value);
        } catch (Exception exception) {
            Logger.error(TAG_INTERNAL, exception.getMessage());
        }
    }

}
