// Stand-in for Firebase Analytics: logs the collection switch and each event locally; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        Log.d("FA", "analytics collection " + (enabled ? "enabled" : "disabled"));
    }

    public void logEvent(String name, Bundle params) {
        Log.d("FA", "event " + name + " " + params);
    }
}
