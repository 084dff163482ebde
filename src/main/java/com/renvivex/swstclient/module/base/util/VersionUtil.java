/*
 * Version helpers for the update flow: compare orders dotted version strings by number,
 * openAppStore sends the user to this app's store listing and falls back to the web page, and
 * checkUpdate passes the check to the IUpdater service that ARouter looks up.
 */
package com.renvivex.swstclient.module.base.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.AppBuildConfig;
import com.renvivex.swstclient.module.base.api.IUpdater;

public class VersionUtil {
    private static final String TAG = "VersionUtil";

    /**
     * Compares dotted version strings part by part as numbers; a missing or non-numeric part counts
     * as 0. Returns a negative number, zero or a positive number as a is older, equal or newer.
     */
    public static int compare(String a, String b) {
        // A null version has no parts, so it compares equal to "0" or "0.0"; an empty string gives
        // one empty part, which also reads as 0.
        String[] pa = a == null ? new String[0] : a.split("\\.");
        String[] pb = b == null ? new String[0] : b.split("\\.");
        // Runs to the longer length so that missing parts count as 0: "1.2" against "1.2.0" is
        // equal, and "1.10" against "1.9" returns a positive number at the second part because 10
        // is greater than 9.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int diff = Integer.compare(part(pa, i), part(pb, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            // Each part is trimmed first, so " 2" reads as 2; a part that is still not a number,
            // such as "2b", counts as 0.
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Opens the app's page in the store app, or in the browser when no store app is installed.
     */
    public static void openAppStore(Activity activity) {
        String pkg = AppBuildConfig.PACKAGE_NAME;
        try {
            // The market: scheme needs an installed store app; without one startActivity throws
            // ActivityNotFoundException, and that exception is what triggers the web fallback.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "no app store, open in browser");
            IntentUtils.startActivitySafely(activity, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    /**
     * Checks once for a newer version; when there is one, the update dialog is offered.
     */
    public static void checkUpdate(Activity activity) {
        ARouter.getInstance().navigation(IUpdater.class).checkUpdate(false);
    }
}
