/*
 * Made by newInstance() and filled in by chained setters, each of which returns the same config.
 * Fields the setters don't set keep their defaults: every switch false, mBaseUrl and mAuthRefer
 * empty, and mBrand the device brand, or empty when Build.BRAND is null.
 */
package com.obvenia.logreporter

import android.os.Build

/**
 * What a report holds and where it goes. mBaseUrl is the log service's address (a setting).
 */
class ReportConfig private constructor() {
    var mProductCode: String? = null
    var mAppCode: String? = null
    var mDebuggable = false
    var mRootDir: String? = null
    var mBaseUrl = ""
    var mEnableSystemInfo = false
    var mEnableBugReport = false
    var mEnableScreenCap = false
    var mEnableBufferLog = false
    var mEnableAppInfoLog = false
    var mAuthRefer = ""
    /**
     * Build.BRAND is read once, when the config is created.
     */
    var mBrand: String = Build.BRAND ?: ""

    fun productCode(productCode: String) = apply { mProductCode = productCode }

    fun appCode(appCode: String?) = apply { mAppCode = appCode }

    fun debuggable(debuggable: Boolean) = apply { mDebuggable = debuggable }

    fun rootDir(rootDir: String) = apply { mRootDir = rootDir }

    fun baseUrl(baseUrl: String) = apply { mBaseUrl = baseUrl }

    fun enableSystemInfo(enable: Boolean) = apply { mEnableSystemInfo = enable }

    fun enableBugReport(enable: Boolean) = apply { mEnableBugReport = enable }

    fun enableBufferLog(enable: Boolean) = apply { mEnableBufferLog = enable }

    fun enableAppInfoLog(enable: Boolean) = apply { mEnableAppInfoLog = enable }

    companion object {
        @JvmStatic
        fun newInstance() = ReportConfig()
    }
}
