/*
 * Writes one text file, commonInfo.txt, into the save directory. It holds the report time, time
 * zone and locale, the Reporter's product and app codes, and the Build fields that describe the
 * device and its Android release.
 */
package com.obvenia.logreporter.collector

import android.content.Context
import android.os.Build
import com.obvenia.logreporter.Reporter
import com.obvenia.logreporter.utils.FileUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The device, system and report basics.
 */
class CommonInfoCollector : ICollector {
    companion object {
        /**
         * One shared instance; it keeps no state between collect calls.
         */
        val sInstance = CommonInfoCollector()
    }

    override fun collect(context: Context, saveDir: String) {
        // Locale.US keeps the digits ASCII whatever the device language, and Z appends the UTC
        // offset, such as +0800. A null code from Reporter is written as the text null.
        val info = StringBuilder()
            .append("time: ").append(SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US).format(Date())).append('\n')
            .append("timezone: ").append(TimeZone.getDefault().id).append('\n')
            .append("locale: ").append(Locale.getDefault()).append('\n')
            .append("product code: ").append(Reporter.getInstance().getProductCode()).append('\n')
            .append("app code: ").append(Reporter.getInstance().getAppCode()).append('\n')
            .append("brand: ").append(Build.BRAND).append('\n')
            .append("manufacturer: ").append(Build.MANUFACTURER).append('\n')
            .append("model: ").append(Build.MODEL).append('\n')
            .append("product: ").append(Build.PRODUCT).append('\n')
            .append("android: ").append(Build.VERSION.RELEASE).append(" (sdk ").append(Build.VERSION.SDK_INT).append(")\n")
            .append("build: ").append(Build.DISPLAY).append('\n')
        FileUtils.write2File(info.toString(), saveDir, "commonInfo.txt")
    }

    override fun name(): String = "CommonInfoCollector"
}
