package com.welrinor.nfclib.bean

/**
 * What a receiver's NFC tag holds (as encrypted JSON): its hotspot (ssid "eth" = the receiver is on
 * Ethernet) and its control address.
 */
data class NfcBean(var ssid: String = "", var password: String = "", var apIp: String = "", var port: Int = 0)
