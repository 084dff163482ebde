/*
 * Thin wrapper over Android Log that adds format-string and throwable helpers. Error, warn and
 * info always log. Debug and verbose log only when the persisted log property was true when the
 * class loaded, since both flags are read once into static finals. The Obj variants take the tag
 * from the caller object's simple class name and delegate to the Format variants.
 */
package com.renvivex.sdk.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Logger {
    private static final String PERSIST_LOG_KEY = "persist.sys.log.enable";
    private static final boolean warnEnabled = true;
    private static final boolean infoEnabled = true;
    private static final boolean errorEnabled = true;
    /**
     * Both gates read the same property, so verbose and debug are switched on or off together. A
     * change needs a process restart to take effect.
     */
    private static final boolean verboseEnabled = SystemProperties.getBoolean(PERSIST_LOG_KEY, false);
    private static final boolean debugEnabled = SystemProperties.getBoolean(PERSIST_LOG_KEY, false);

    private Logger() {

    }

    /**
     * obj must be non-null because its class supplies the tag. A MainActivity instance, for
     * example, logs under the tag "MainActivity".
     */
    public static void debugObj(Object obj, String formatMsg, Object... args) {
        debugFormat(obj.getClass().getSimpleName(), formatMsg, args);
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    /**
     * The gate is checked before String.format, so disabled debug logging does not pay for
     * formatting.
     */
    public static void debugFormat(String tag, String format, Object... args) {
        if (debugEnabled) {
            Log.d(tag, String.format(format, args));
        }
    }

    public static void errorObj(Object obj, String format, Object... args) {
        errorFormat(obj.getClass().getSimpleName(), format, args);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Appends the full stack trace on a new line after msg. A null throwable just leaves a
     * trailing newline.
     */
    public static void errorWithThrowable(String tag, String msg, Throwable e) {
        error(tag, msg + "\n" + stackTraceToString(e));
    }

    public static void errorFormat(String tag, String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }

    public static void errorThrowable(String tag, Throwable e) {
        error(tag, stackTraceToString(e));
    }

    /**
     * Renders printStackTrace output, including causes, into a string through a StringWriter. It
     * returns an empty string for null so callers can concatenate without a null check.
     */
    private static String stackTraceToString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }

        StringWriter sw = new StringWriter(256);
        PrintWriter pw = new PrintWriter(sw, false);
        throwable.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public static void infoObj(Object obj, String format, Object... args) {
        infoFormat(obj.getClass().getSimpleName(), format, args);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void infoFormat(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    public static void verboseObj(Object obj, String format, Object... args) {
        verboseFormat(obj.getClass().getSimpleName(), format, args);
    }

    public static void verbose(String tag, String msg) {
        if (verboseEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void verboseFormat(String tag, String format, Object... args) {
        if (verboseEnabled) {
            Log.v(tag, String.format(format, args));
        }
    }

    public static void warnObj(Object obj, String format, Object... args) {
        warnFormat(obj.getClass().getSimpleName(), format, args);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warnFormat(String tag, String format, Object... args) {
        Log.w(tag, String.format(format, args));
    }
}
