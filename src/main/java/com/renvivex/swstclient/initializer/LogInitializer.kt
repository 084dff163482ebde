/*
 * Startup step that sets up Logger with the app context so later Logger calls can write; it always
 * returns true.
 */
package com.renvivex.swstclient.initializer

import android.content.Context
import com.renvivex.log.loglib.Logger
import com.renvivex.swstclient.AppBuildConfig
import com.rousetime.android_startup.AndroidStartup

class LogInitializer : AndroidStartup<Boolean>() {
    override fun create(context: Context): Boolean {
        // Log files are kept for a week; debug lines are written only in debug builds.
        Logger.init(context, AppBuildConfig.DEBUG, 7)
        return true
    }
}
