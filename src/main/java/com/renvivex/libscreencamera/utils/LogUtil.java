package com.renvivex.libscreencamera.utils;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The library's log: Logcat plus the listeners that want its lines.
 */
public final class LogUtil {
    private static final CopyOnWriteArrayList<LogListener> LISTENERS = new CopyOnWriteArrayList<>();

    public interface LogListener {
        void logEvent(String tag, String msg);
    }

    private LogUtil() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        for (LogListener listener : LISTENERS) {
            listener.logEvent(tag, msg);
        }
    }

    public static void addLogListener(LogListener listener) {
        LISTENERS.addIfAbsent(listener);
    }

    public static void removeLogListener(LogListener listener) {
        LISTENERS.remove(listener);
    }
}
