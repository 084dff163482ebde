/*
 * Startup task that runs after ARouterInitializer on a background thread, with the main thread not
 * waiting. It migrates the "key_share" local data, then sets up statistics and Firebase Analytics
 * according to the user experience setting. Its result reports whether StatisticsUtil ended up
 * initialized.
 */
package com.renvivex.swstclient.initializer

import android.content.Context
import app.AppHolder
import com.talretec.libdatastore.LocalDataManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.rousetime.android_startup.AndroidStartup
import com.rousetime.android_startup.Startup
import com.renvivex.swstclient.module.base.util.StatisticsUtil
import com.renvivex.swstclient.module.settings.UserExperienceUtil

class DataAnalyzerInitializer : AndroidStartup<Boolean>() {
    private fun setupFirebase() {
        // Collection is only switched on here; when the setting is off, Firebase is not touched at
        // all.
        if (UserExperienceUtil.isUepOn()) {
            FirebaseAnalytics.getInstance(AppHolder.getInstance().getContext()).setAnalyticsCollectionEnabled(true)
        }
    }

    private fun setupFriday(context: Context) {
        // init runs only when the setting is on, but setEnabled below runs in both cases, so false
        // is still applied when it is off.
        if (UserExperienceUtil.isUepOn()) {
            StatisticsUtil.init(context.applicationContext)
        }
        StatisticsUtil.setEnabled(UserExperienceUtil.isUepOn())
    }

    override fun dependencies(): MutableList<Class<out Startup<*>>>? {
        return arrayListOf(ARouterInitializer::class.java)
    }

    override fun create(context: Context): Boolean {
        LocalDataManager.migrate("key_share")
        setupFriday(context)
        setupFirebase()
        // When init was skipped, this reflects StatisticsUtil's own state rather than always true.
        return StatisticsUtil.isInitialized()
    }

    override fun callCreateOnMainThread(): Boolean {
        return false
    }

    override fun waitOnMainThread(): Boolean {
        return false
    }
}
