/*
 * Writes app info followed by system and app resource configuration into appInfo.txt under
 * saveDir, each block headed by a separator line.
 */
package com.obvenia.logreporter.collector

import android.content.Context
import android.content.res.Resources
import com.obvenia.logreporter.utils.FileUtils
import appinfo.AppInfoProvider

class AppInfoCollector : ICollector {
    companion object {
        /**
         * Shared instance for callers that don't build their own.
         */
        val sInstance : AppInfoCollector = AppInfoCollector()
    }
    override fun collect(context: Context, saveDir: String) {
        // Only this first write omits the append flag; every later write passes true to add to the
        // same file.
        FileUtils.write2File(AppInfoProvider.getAppInfo(context), saveDir, "/appInfo.txt")
        FileUtils.write2File("==============System configuration=================\n", saveDir, "/appInfo.txt", true)
        FileUtils.write2File(Resources.getSystem().configuration.toString() + "\n", saveDir, "/appInfo.txt", true)

        FileUtils.write2File("==============App configuration=================\n", saveDir, "/appInfo.txt", true)
        FileUtils.write2File(context.resources.configuration.toString() + "\n", saveDir, "/appInfo.txt", true)
    }

    override fun name(): String {
        return "AppInfoCollector"
    }
}
