package com.renvivex.swstclient.module.base.util;

public class FloatUtils {
    private static final float TOLERANCE = 1e-3f;

    public static boolean isNearlyEqual(float a, float b) {
        return Math.abs(a - b) < TOLERANCE;
    }
}
