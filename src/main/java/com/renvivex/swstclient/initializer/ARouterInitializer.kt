/*
 * Startup step that prepares ARouter. It first seeds ARouter's route cache with the generated
 * route classes that can be loaded, then initialises the router with the application. The two
 * flags make create run on the main thread and make the main thread wait for it.
 */
package com.renvivex.swstclient.initializer

import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.utils.Consts
import com.alibaba.android.arouter.utils.PackageUtils
import com.rousetime.android_startup.AndroidStartup

class ARouterInitializer : AndroidStartup<Boolean>() {
    override fun create(context: Context): Boolean {
        seedRouteCache(context)
        ARouter.init(context.applicationContext as Application)
        return true
    }

    /**
     * ARouter finds its generated route classes by scanning the dex files, which a JVM host has none
     * of. When its cache holds no route map yet, the classes that arouter-compiler generated for this
     * app and that arouter-api carries are put in ARouter's own cache, so init loads them from there.
     */
    private fun seedRouteCache(context: Context) {
        val sp = context.getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, Context.MODE_PRIVATE)
        // An existing route map is left alone, so seeding happens only while the cache has none.
        if (sp.contains(Consts.AROUTER_SP_KEY_MAP)) return
        val routes = listOf("Root\$\$app", "Providers\$\$app", "Root\$\$arouterapi", "Providers\$\$arouterapi")
            .map { Consts.ROUTE_ROOT_PAKCAGE + ".ARouter\$\$" + it }
            .filter { runCatching { Class.forName(it) }.isSuccess }
        // commit writes synchronously, so the set is stored before ARouter.init reads it.
        sp.edit().putStringSet(Consts.AROUTER_SP_KEY_MAP, routes.toSet()).commit()
        // updateVersion stores the version that isNewVersion just read, so init treats the seeded
        // cache as current.
        PackageUtils.isNewVersion(context)
        PackageUtils.updateVersion(context)
    }

    override fun callCreateOnMainThread(): Boolean {
        return true
    }

    override fun waitOnMainThread(): Boolean {
        return true
    }
}
