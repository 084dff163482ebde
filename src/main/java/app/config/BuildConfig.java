package app.config;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.renvivex.swstclient.module.camera";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "collage";
}
