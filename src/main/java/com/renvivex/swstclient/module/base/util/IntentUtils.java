package com.renvivex.swstclient.module.base.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.renvivex.log.loglib.Logger;

public class IntentUtils {
    private static final String TAG = "IntentUtils";

    /**
     * Starts the activity; returns false, and logs, when nothing can handle the intent.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Logger.error(TAG, "cannot start " + intent, e);
            return false;
        }
    }
}
