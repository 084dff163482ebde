/*
 * Writes netInfo.txt with the active network and one line per interface: its name, up or down, and
 * its addresses with their prefix lengths in brackets.
 */
package com.obvenia.logreporter.collector

import android.content.Context
import android.net.ConnectivityManager
import com.obvenia.logreporter.utils.FileUtils
import java.net.NetworkInterface

/**
 * The active network and every network interface with its addresses.
 */
class NetInfoCollector : ICollector {
    companion object {
        val sInstance = NetInfoCollector()
    }

    override fun collect(context: Context, saveDir: String) {
        // A missing connectivity service or no active network is written as null rather than
        // failing.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = StringBuilder("active network: ").append(cm?.activeNetworkInfo).append('\n')
        // If there is no interface list, the loop is skipped. An interface without addresses still
        // gets a line, ending in [].
        NetworkInterface.getNetworkInterfaces()?.toList()?.forEach { nif ->
            info.append(nif.name).append(if (nif.isUp) " up" else " down")
                .append(nif.interfaceAddresses.joinToString(prefix = " [", postfix = "]") { it.address.hostAddress + "/" + it.networkPrefixLength })
                .append('\n')
        }
        FileUtils.write2File(info.toString(), saveDir, "netInfo.txt")
    }

    override fun name(): String = "NetInfoCollector"
}
