/*
 * The config, enableFormat and configAarBrowserPkg setters return the api so calls chain.
 * getEncryptUrl turns a bean into a string, and readNfc and writeNfc act on the tag the intent
 * carries and report to their listeners.
 */
package com.welrinor.nfclib

import android.content.Intent
import com.welrinor.nfclib.bean.NfcBean
import com.welrinor.nfclib.callback.INfcWriteListener
import com.welrinor.nfclib.callback.NfcReadCallback

interface NfcScreenApi {
    fun config(url: String, pkgName: String, custom: String?): NfcScreenApi

    fun enableFormat(format: Boolean): NfcScreenApi

    fun configAarBrowserPkg(pkgs: List<String>?): NfcScreenApi

    fun getEncryptUrl(bean: NfcBean): String

    fun getAarPkgList(): MutableList<String>

    fun readNfc(intent: Intent, listener: NfcReadCallback)

    fun writeNfc(intent: Intent, bean: NfcBean, listener: INfcWriteListener)
}
