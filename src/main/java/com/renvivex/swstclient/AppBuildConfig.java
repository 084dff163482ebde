/*
 * Fixed build constants. App reports the version name, detects first installs and upgrades from
 * the version code, and returns the package name as its channel.
 */
package com.renvivex.swstclient;

public final class AppBuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.renvivex.collage.client2";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "collage";
    public static final int VERSION_CODE = 4042;
    public static final String VERSION_NAME = "5.10.0.4042";
    public static final String BUILD_DATE = "2025-01-14";
    public static final String BUILD_HASH = "57681d92";
}
