package com.renvivex.libdiscovery.ssdp

import android.content.Context
import com.renvivex.libdiscovery.IServicePublisherListener
import com.renvivex.libdiscovery.PublisherType
import com.renvivex.log.loglib.Logger
import java.io.IOException
import java.net.DatagramPacket
import java.net.MulticastSocket
import java.net.SocketTimeoutException
import java.util.UUID
import kotlin.concurrent.thread

/**
 * Publishes one service over SSDP on the interface of [ip]: announces it (ssdp:alive, repeated
 * every third of its max-age), answers matching M-SEARCH requests and says ssdp:byebye on stop.
 * Reports 1 when its socket cannot be opened.
 */
class SsdpServer(context: Context?, private val ip: String?) {
    private var type = ""
    private var name = ""
    private var usn = ""
    private var port = 0
    private var attrs: Map<String, String> = emptyMap()
    private val lock = Ssdp.multicastLock(context)

    @Volatile
    private var listener: IServicePublisherListener? = null

    @Volatile
    private var running = false

    fun configService(type: String, friendlyName: String, di: String?, port: Int, attrs: Map<String, String>) {
        this.type = type
        name = friendlyName
        usn = di ?: UUID.randomUUID().toString()
        this.port = port
        this.attrs = attrs
    }

    fun setListener(listener: IServicePublisherListener?) {
        this.listener = listener
    }

    fun start() {
        running = true
        thread(name = TAG) { serve() }
    }

    fun stop() {
        running = false
    }

    private fun describe(startLine: String, headers: Map<String, String>) = Ssdp.encode(
        startLine,
        headers + mapOf("USN" to usn, "CACHE-CONTROL" to "max-age=${Ssdp.MAX_AGE_S}", "NAME" to name, "PORT" to "$port"),
        attrs
    )

    private fun notify(socket: MulticastSocket, nts: String) = Ssdp.GROUPS.forEach {
        Ssdp.send(socket, describe("NOTIFY * HTTP/1.1", mapOf("HOST" to "$it:${Ssdp.PORT}", "NT" to type, "NTS" to nts)), it)
    }

    private fun serve() {
        val socket = try {
            Ssdp.open(ip, Ssdp.PORT, Ssdp.GROUPS)
        } catch (e: IOException) {
            Logger.error(TAG, "open failed", e)
            listener?.onError(PublisherType.SSDP, 1)
            return
        }
        lock?.acquire()
        socket.soTimeout = 1000
        val packet = DatagramPacket(ByteArray(4096), 4096)
        var nextNotify = 0L
        socket.use {
            while (running) {
                try {
                    if (System.currentTimeMillis() >= nextNotify) {
                        // Confirmed before the first announcement, so a browser that finds the
                        // service can already unregister it.
                        if (nextNotify == 0L) listener?.onServiceRegister(PublisherType.SSDP)
                        notify(socket, "ssdp:alive")
                        nextNotify = System.currentTimeMillis() + Ssdp.MAX_AGE_S * 1000L / 3
                    }
                    packet.length = 4096
                    socket.receive(packet)
                    val m = Ssdp.decode(packet)
                    val st = m.headers["ST"]
                    if (m.startLine.startsWith("M-SEARCH") && (st == type || st == "ssdp:all")) {
                        val data = describe("HTTP/1.1 200 OK", mapOf("ST" to type))
                        socket.send(DatagramPacket(data, data.size, packet.socketAddress))
                    }
                } catch (e: SocketTimeoutException) {
                } catch (e: IOException) {
                    Logger.error(TAG, "serve", e)
                }
            }
            try {
                notify(socket, "ssdp:byebye")
            } catch (e: IOException) {
                Logger.error(TAG, "byebye", e)
            }
        }
        lock?.release()
        listener?.onServiceUnRegistered(PublisherType.SSDP)
    }

    companion object {
        private const val TAG = "SsdpServer"
    }
}
