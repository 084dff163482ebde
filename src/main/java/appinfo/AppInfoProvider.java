/*
 * Builds newline-separated text with the app's package name, version name and long version code,
 * the install and update times as raw millisecond timestamps, and the target SDK. If the package
 * manager cannot find its own package, the result is a single line that names it.
 */
package appinfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's package facts, for log feedback.
 */
public class AppInfoProvider {

    public static String getAppInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return "package: " + info.packageName + "\nversion: " + info.versionName + " (" + info.getLongVersionCode() + ")"
                    + "\nfirst install: " + info.firstInstallTime + "\nlast update: " + info.lastUpdateTime
                    + "\ntarget sdk: " + context.getApplicationInfo().targetSdkVersion + "\n";
        } catch (PackageManager.NameNotFoundException e) {
            return "package: " + context.getPackageName() + " (no package info)\n";
        }
    }
}
