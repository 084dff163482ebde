/*
 * Holds a fixed region label and an isOverseas check that returns false.
 */
package com.renvivex.swstclient.util;

public class RegionConfig {
    public static final String REGION = "overseas";

    public static boolean isOverseas() {
        return false;
    }

}
