/*
 * Converts density-independent pixels to pixels using the display metrics of the app context held
 * by AppHolder.
 */
package com.renvivex.swstclient.module.base.util;

import android.util.TypedValue;

import app.AppHolder;

/**
 * 负责dp转px
 *
 */
public final class DimensionUtil {

    private DimensionUtil() {
        // empty constructor
    }

    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                AppHolder.getInstance().getContext().getResources().getDisplayMetrics());
    }

    /**
     * Truncates rather than rounds: 3dp at density 2.75 gives 8.25, which is returned as 8.
     */
    public static int dpToPxInt(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                AppHolder.getInstance().getContext().getResources().getDisplayMetrics());
    }
}
