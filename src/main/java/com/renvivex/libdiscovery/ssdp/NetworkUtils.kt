package com.renvivex.libdiscovery.ssdp

import android.content.Context
import android.net.wifi.WifiManager
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface

object NetworkUtils {
    /**
     * The Wi-Fi IPv4 address, else the first IPv4 address of an interface that is up and not
     * loopback; null when there is none.
     */
    @JvmStatic
    fun getLocalAddress(context: Context): InetAddress? {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val ip = wifi?.connectionInfo?.ipAddress ?: 0
        if (ip != 0) return InetAddress.getByAddress(ByteArray(4) { (ip shr (8 * it)).toByte() })
        return NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is Inet4Address }
    }
}
