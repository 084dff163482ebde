// Stand-in for Firebase Crashlytics' internal Logger: writes to logcat.
package com.google.firebase.crashlytics.internal;

import android.util.Log;

public class Logger {
    private static final Logger DEFAULT = new Logger();

    public static Logger getLogger() {
        return DEFAULT;
    }

    public void v(String text) {
        // Logs every message, unlike the Crashlytics Logger, which writes verbose lines only when
        // the log level allows them.
        Log.v("FirebaseCrashlytics", text);
    }
}
