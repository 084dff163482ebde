package com.renvivex.swstclient.module.screen;

/**
 * Build-time constants for this module: a release build of the collage flavor.
 */
public final class ScreenBuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String PACKAGE_NAME = "com.renvivex.swstclient.module.screen";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "collage";
}
