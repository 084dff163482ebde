package com.renvivex.swstclient.module.base.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.base.model.ModelStore;

import java.util.Map;

/**
 * Usage statistics, recorded through analytics while the user takes part in the user experience
 * program. Durations are measured on the elapsed-realtime clock.
 */
public class StatisticsUtil {
    private static final String TAG = "StatisticsUtil";

    private static volatile FirebaseAnalytics analytics;
    private static volatile boolean enabled;
    private static volatile String dataServer;
    private static volatile long pageStart;

    /**
     * The data server is the one last chosen on the develop screen, "release" at first.
     */
    public static void init(Context context) {
        dataServer = PreferenceUtil.getString("data_server", "release");
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static boolean isInitialized() {
        return analytics != null;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void stop() {
        analytics = null;
    }

    /**
     * Names the data server the events go to; it travels with every event.
     */
    public static void setDataServer(String server) {
        dataServer = server;
    }

    public static void onEvent(String event) {
        log(event, new Bundle());
    }

    public static void onEvent(String event, String key, String value) {
        Bundle params = new Bundle();
        params.putString(key, value);
        log(event, params);
    }

    public static void onEvent(String event, Map<String, ?> attributes) {
        Bundle params = new Bundle();
        for (Map.Entry<String, ?> e : attributes.entrySet()) {
            params.putString(e.getKey(), String.valueOf(e.getValue()));
        }
        log(event, params);
    }

    /**
     * Records the time since startTime (elapsed realtime, ms).
     */
    public static void onEventDuration(String event, long startTime) {
        Bundle params = new Bundle();
        params.putLong("duration", SystemClock.elapsedRealtime() - startTime);
        log(event, params);
    }

    /**
     * Ends the timed event whose start ModelStore holds under the event's name.
     */
    public static void endTimedEvent(String event) {
        Object start = ModelStore.getInstance().remove(event);
        if (start instanceof Long) {
            onEventDuration(event, (Long) start);
        }
    }

    public static void onPageStart(String page) {
        onEvent("page_start", "page", page);
    }

    public static void onResume(Activity activity) {
        pageStart = SystemClock.elapsedRealtime();
    }

    public static void onPause(Activity activity) {
        Bundle params = new Bundle();
        params.putString("page", activity.getClass().getSimpleName());
        params.putLong("duration", SystemClock.elapsedRealtime() - pageStart);
        log("page_view", params);
    }

    public static void endSession() {
        onEvent("session_end");
    }

    private static void log(String event, Bundle params) {
        FirebaseAnalytics target = analytics;
        if (!enabled || target == null) {
            return;
        }
        params.putString("data_server", dataServer);
        Logger.debug(TAG, event + " " + params);
        target.logEvent(event, params);
    }
}
