package com.renvivex.log.loglib;

/**
 * The short-form entry of the logger, writing through {@link Logger}.
 */
public final class LogManager {
    private LogManager() {
    }

    public static void d(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    public static void e(String tag, String msg) {
        Logger.error(tag, msg);
    }
}
