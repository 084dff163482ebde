/*
 * Startup task that runs after ARouterInitializer off the main thread, without making the main
 * thread wait, and sets the PinCodeManager environment from the app config's release flag.
 */
package com.renvivex.swstclient.initializer

import android.content.Context
import app.AppHolder
import com.talretec.libpincode.PinCodeManager
import com.rousetime.android_startup.AndroidStartup
import com.rousetime.android_startup.Startup

class CommonInitializer: AndroidStartup<Boolean>() {
    override fun dependencies(): List<Class<out Startup<*>>>? {
        return listOf( ARouterInitializer::class.java )
    }

    override fun create(context: Context): Boolean {
        PinCodeManager.setupEnv(AppHolder.getInstance().config.isPinCodeRelease)
        // Always returns true, so the result carries no status.
        return true
    }

    override fun callCreateOnMainThread(): Boolean {
        return false
    }

    override fun waitOnMainThread(): Boolean {
        return false
    }
}
