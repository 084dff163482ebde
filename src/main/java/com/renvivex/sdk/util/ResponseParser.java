/*
 * Converts SDK responses and JSON text into typed objects using fastjson. parseResult is the core:
 * it checks the response status and parses the params JSON into the requested class. On failure it
 * falls back to a new instance built through the class's no-arg constructor. The getX helpers wrap
 * parseResult with fixed result classes and turn the remaining failure cases into null or -1.
 */
package com.renvivex.sdk.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.renvivex.sdk.internal.model.SDKParsable;
import com.renvivex.sdk.internal.model.SDKResponse;
import com.renvivex.sdk.internal.response.common.RespBooleanResult;
import com.renvivex.sdk.internal.response.common.RespFloatResult;
import com.renvivex.sdk.internal.response.common.RespIntArrayResult;
import com.renvivex.sdk.internal.response.common.RespIntegerResult;
import com.renvivex.sdk.internal.response.common.RespStringResult;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ResponseParser {
    private static final String TAG = "ParseUtil";

    private ResponseParser() {

    }

    /**
     * Builds an empty instance by reflection, and setAccessible lets private no-arg constructors
     * work. Any reflection failure is logged and yields null, which is the only way parseResult
     * returns null.
     */
    private static <T> T newInstanceOf(Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            if (constructor == null) {
                return null;
            }
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (IllegalAccessException e) {
            Logger.errorThrowable(TAG, e);
        } catch (NoSuchMethodException e) {
            Logger.errorThrowable(TAG, e);
        } catch (InvocationTargetException e) {
            Logger.errorThrowable(TAG, e);
        } catch (InstantiationException e) {
            Logger.errorThrowable(TAG, e);
        }
        return null;
    }

    public static boolean getBoolean(SDKResponse response) {
        if (response == null) {
            return false;
        }
        // A failed response yields a fresh result object rather than null. So false here comes
        // from that object's own value, unless instantiation itself failed.
        RespBooleanResult result = parseResult(response, RespBooleanResult.class);
        return result != null && result.getResult();
    }

    public static float getFloat(SDKResponse response) {
        if (response == null) {
            // -1 marks a missing response or a result class that cannot be instantiated. A failed
            // response otherwise returns whatever the empty result object holds.
            return -1;
        }
        RespFloatResult result = parseResult(response, RespFloatResult.class);
        if (result == null) {
            return -1;
        }
        return result.getResult();
    }

    public static int[] getIntArray(SDKResponse response) {
        if (response == null) {
            return null;
        }
        RespIntArrayResult result = parseResult(response, RespIntArrayResult.class);
        if (result == null) {
            return null;
        }
        return result.result;
    }

    public static int getInt(SDKResponse response) {
        if (response == null) {
            return -1;
        }
        RespIntegerResult result = parseResult(response, RespIntegerResult.class);
        if (result == null) {
            return -1;
        }
        return result.result;
    }

    /**
     * Does not return null for a null, failed or null-parsing response as long as clazz has a
     * usable no-arg constructor. Callers cannot tell such a default object from a real result.
     */
    public static <T> T parseResult(SDKResponse response, Class<T> clazz) {
        if (response == null) {
            return newInstanceOf(clazz);
        }

        if (response.getStatus() != SDKResponse.Status.SUCCESS) {
            Logger.error(TAG, "Response error! [ " + response.getStatus() + " ]");
            return newInstanceOf(clazz);
        }

        // fastjson returns null when the params text is null or empty, and then the empty-instance
        // fallback applies.
        T t = com.alibaba.fastjson.JSON.parseObject(response.getParamsJson(), clazz);
        if (t == null) {
            return newInstanceOf(clazz);
        }

        return t;
    }

    /**
     * Returns null for a null or empty string instead of passing it to fastjson.
     */
    public static <T> T parseJson(String jsonStr, Class<T> clazz) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        return com.alibaba.fastjson.JSON.parseObject(jsonStr, clazz);
    }

    /**
     * Converts only fastjson JSONObject values. Any other type, including a plain Map, yields
     * null.
     */
    public static <T> T toJavaObject(Object object, Class<T> clazz) {
        if (object != null && object instanceof JSONObject) {
            return ((JSONObject) object).toJavaObject(clazz);
        }
        return null;
    }

    public static String getString(SDKResponse response) {
        if (response == null) {
            return null;
        }
        RespStringResult result = parseResult(response, RespStringResult.class);
        if (result == null) {
            return null;
        }
        return result.getResult();
    }

    /**
     * toJson and toJsonString produce identical output.
     */
    public static String toJson(Object object) {
        return com.alibaba.fastjson.JSON.toJSONString(object);
    }

    public static String getClassName(SDKParsable object) {
        return object.getClass().getName();
    }

    public static String toJsonString(Object object) {
        return com.alibaba.fastjson.JSON.toJSONString(object);
    }
}
