/*
 * Declares device settings mostly as getter and setter pairs. These cover name, language, region,
 * time zone, model, build number, host name, sleep timeout, screen lock, keep-screen-on, debug,
 * auto-update, auto-start and IR notify state, plus resetSettings. getBrightness has no matching
 * setter here.
 */
package sdk;

import com.renvivex.sdk.model.SDKIrNotifyState;

public interface SdkSettings {
    /**
     * Each value equals the named minute count times 60: 3×60 = 180, 2×60 = 120, 999×60 = 59940.
     */
    public static final int DELAY_3_MINUTES = 180;
    public static final int DELAY_2_MINUTES = 120;
    public static final int DELAY_999_MINUTES = 59940;

    String getDeviceName();

    boolean isAutoUpdate();

    void setAutoUpdate(boolean enabled);

    void setDebugEnabled(boolean enabled);

    void setDeviceName(String deviceName);

    void setLanguage(String language);

    int getBrightness();

    void setRegion(String region);

    void setModelName(String modelName);

    void setBuildNumber(String buildNumber);

    void setSleepTimeout(int timeout);

    void setTimeZone(String timeZone);

    void resetSettings();

    boolean isScreenLocked();

    String getBuildNumber();

    void setScreenLocked(boolean locked);

    boolean isDebugEnabled();

    void setHostName(String hostName);

    String getLanguage();

    void setAutoStart(boolean enabled);

    String getRegion();

    int getSleepTimeout();

    String getModelName();

    void setIrNotifyState(SDKIrNotifyState state);

    boolean isAutoStart();

    String getTimeZone();

    SDKIrNotifyState getIrNotifyState();

    String getHostName();

    void setKeepScreenOn(boolean keepScreenOn);

    boolean isKeepScreenOn();
}
