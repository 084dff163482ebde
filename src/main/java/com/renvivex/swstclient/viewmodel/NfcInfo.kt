/*
 * Carries what the main screen's NFC guide dialog should show.
 */
package com.renvivex.swstclient.viewmodel

data class NfcInfo(var showDialog: Boolean, val ssid: String = "", val password: String = "", val warnForEth: Boolean = false)
