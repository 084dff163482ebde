package com.renvivex.swstclient.module.base.util;

import java.lang.reflect.Method;

/**
 * Reads Android system properties (a hidden API, reached by reflection).
 */
public class SystemPropertyUtils {

    public static String get(String key, String defValue) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defValue);
        } catch (ReflectiveOperationException e) {
            return defValue;
        }
    }
}
