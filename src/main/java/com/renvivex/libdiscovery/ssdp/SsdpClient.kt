package com.renvivex.libdiscovery.ssdp

import android.content.Context
import com.renvivex.log.loglib.Logger
import java.io.IOException
import java.net.DatagramPacket
import java.net.MulticastSocket
import java.net.SocketTimeoutException
import kotlin.concurrent.thread

/**
 * Browses one service type over SSDP on the interface of [localIp]: sends M-SEARCH to [groups]
 * every few seconds, hears the answers and the publishers' NOTIFYs, and reports a service found
 * (again when it changes) and lost (on byebye, or when its max-age passes unrenewed).
 */
class SsdpClient @JvmOverloads constructor(
    context: Context?,
    private val localIp: String,
    private val groups: List<String> = Ssdp.GROUPS
) {
    private var serviceType = ""
    private val services = HashMap<String, Pair<SsdpServiceInfo, Long>>()
    private val lock = Ssdp.multicastLock(context)

    @Volatile
    private var listener: SsdpServiceListener? = null

    @Volatile
    private var running = false

    fun setServiceType(serviceType: String) {
        this.serviceType = serviceType
    }

    fun setListener(listener: SsdpServiceListener?) {
        this.listener = listener
    }

    fun start() {
        running = true
        thread(name = TAG) { browse() }
    }

    fun stop() {
        running = false
    }

    private fun browse() {
        val notifySocket: MulticastSocket
        val searchSocket: MulticastSocket
        try {
            notifySocket = Ssdp.open(localIp, Ssdp.PORT, groups)
            searchSocket = Ssdp.open(localIp, 0, emptyList())
        } catch (e: IOException) {
            Logger.error(TAG, "open failed", e)
            return
        }
        lock?.acquire()
        thread(name = "$TAG-notify") { receive(notifySocket) }
        searchSocket.soTimeout = 1000
        val search = Ssdp.encode(
            "M-SEARCH * HTTP/1.1",
            mapOf("HOST" to "${groups.first()}:${Ssdp.PORT}", "MAN" to "\"ssdp:discover\"", "MX" to "1", "ST" to serviceType)
        )
        var nextSearch = 0L
        while (running) {
            try {
                if (System.currentTimeMillis() >= nextSearch) {
                    groups.forEach { Ssdp.send(searchSocket, search, it) }
                    nextSearch = System.currentTimeMillis() + SEARCH_INTERVAL_MS
                }
                val packet = DatagramPacket(ByteArray(4096), 4096)
                searchSocket.receive(packet)
                handle(packet)
            } catch (e: SocketTimeoutException) {
            } catch (e: IOException) {
                Logger.error(TAG, "search", e)
            }
            expire()
        }
        notifySocket.close()
        searchSocket.close()
        lock?.release()
    }

    private fun receive(socket: MulticastSocket) {
        val packet = DatagramPacket(ByteArray(4096), 4096)
        while (!socket.isClosed) {
            try {
                packet.length = 4096
                socket.receive(packet)
                handle(packet)
            } catch (e: IOException) {
            }
        }
    }

    @Synchronized
    private fun handle(packet: DatagramPacket) {
        val m = Ssdp.decode(packet)
        val usn = m.headers["USN"] ?: return
        val notify = m.startLine.startsWith("NOTIFY") && m.headers["NT"] == serviceType
        if (notify && m.headers["NTS"] == "ssdp:byebye") {
            services.remove(usn)?.let { listener?.onServiceLost(it.first) }
        } else if (notify || m.startLine.startsWith("HTTP/1.1 200") && m.headers["ST"] == serviceType) {
            val info = SsdpServiceInfo(
                m.headers["NAME"] ?: "", serviceType, usn, packet.address.hostAddress ?: "",
                m.headers["PORT"]?.toIntOrNull() ?: 0, m.attrs
            )
            val maxAge = m.headers["CACHE-CONTROL"]?.substringAfter("max-age=")?.toIntOrNull() ?: Ssdp.MAX_AGE_S
            val old = services.put(usn, info to System.currentTimeMillis() + maxAge * 1000L)?.first
            if (old != info) {
                old?.let { listener?.onServiceLost(it) }
                listener?.onServiceFound(info)
            }
        }
    }

    @Synchronized
    private fun expire() {
        val now = System.currentTimeMillis()
        val it = services.values.iterator()
        while (it.hasNext()) {
            val (info, until) = it.next()
            if (until < now) {
                it.remove()
                listener?.onServiceLost(info)
            }
        }
    }

    companion object {
        private const val TAG = "SsdpClient"
        private const val SEARCH_INTERVAL_MS = 5000L
    }
}
