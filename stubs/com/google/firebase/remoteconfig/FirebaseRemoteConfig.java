// Stand-in for Firebase Remote Config: answers the in-app defaults (parsed from the defaults XML resource) and the
// values a run or test puts through setRemoteValue, which the next fetchAndActivate activates.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> remote = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private long minimumFetchIntervalMs = ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS * 1000;
    private long lastFetchAt = -1;

    public static synchronized FirebaseRemoteConfig getInstance() {
        // Needs no initialized FirebaseApp, unlike the library, whose getInstance throws
        // IllegalStateException when the default app is missing.
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        minimumFetchIntervalMs = settings.getMinimumFetchIntervalInSeconds() * 1000;
        // The returned task is already complete here, whereas the library finishes it later on a
        // background executor.
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        try (XmlResourceParser xml = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String key = null, value = null;
            for (int ev = xml.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xml.next()) {
                if (ev == XmlPullParser.START_TAG && "key".equals(xml.getName())) key = xml.nextText();
                else if (ev == XmlPullParser.START_TAG && "value".equals(xml.getName())) value = xml.nextText();
                else if (ev == XmlPullParser.END_TAG && "entry".equals(xml.getName())) {
                    if (key != null && value != null) parsed.put(key, value);
                    key = value = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Encountered an error while parsing the defaults XML file.", e);
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(parsed);
        }
        return Tasks.forResult(null);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        long now = SystemClock.elapsedRealtime();
        if (lastFetchAt >= 0 && now - lastFetchAt < minimumFetchIntervalMs) return Tasks.forResult(false);
        lastFetchAt = now;
        boolean changed = !active.equals(remote);
        active.clear();
        active.putAll(remote);
        return Tasks.forResult(changed);
    }

    public synchronized String getString(String key) {
        String v = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return v == null ? "" : v;
    }

    /** Stand-in only: the value the Remote Config backend holds for key (null removes it). */
    public synchronized void setRemoteValue(String key, String value) {
        if (value == null) remote.remove(key);
        else remote.put(key, value);
    }
}
