package com.renvivex.swstclient.module.base.util;

import android.os.SystemClock;

public class ClickUtils {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClick;

    /**
     * False for a click that follows the last allowed one within half a second.
     */
    public static synchronized boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < MIN_INTERVAL_MS) {
            return false;
        }
        lastClick = now;
        return true;
    }
}
