package com.renvivex.libdiscovery.ssdp

import android.content.Context
import android.net.wifi.WifiManager
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.MulticastSocket
import java.net.NetworkInterface

/**
 * SSDP over UDP: HTTP-like text datagrams on the multicast groups, port 1900. Service attributes
 * travel as "X-<key>: <value>" header lines.
 */
internal object Ssdp {
    const val PORT = 1900
    const val MAX_AGE_S = 30
    val GROUPS = listOf("239.255.255.150", "239.255.255.250")
    private const val ATTR = "X-"

    class Message(val startLine: String, val headers: Map<String, String>, val attrs: Map<String, String>)

    fun encode(startLine: String, headers: Map<String, String>, attrs: Map<String, String> = emptyMap()): ByteArray =
        (listOf(startLine) + headers.map { "${it.key}: ${it.value}" } + attrs.map { "$ATTR${it.key}: ${it.value}" })
            .joinToString("\r\n", postfix = "\r\n\r\n").toByteArray()

    fun decode(packet: DatagramPacket): Message {
        val lines = String(packet.data, packet.offset, packet.length).split("\r\n")
        val headers = HashMap<String, String>()
        val attrs = HashMap<String, String>()
        for (line in lines.drop(1)) {
            val i = line.indexOf(':')
            if (i <= 0) continue
            val name = line.substring(0, i).trim()
            val value = line.substring(i + 1).trim()
            if (name.startsWith(ATTR, true)) attrs[name.substring(ATTR.length)] = value else headers[name.uppercase()] = value
        }
        return Message(lines[0], headers, attrs)
    }

    fun send(socket: MulticastSocket, data: ByteArray, group: String) =
        socket.send(DatagramPacket(data, data.size, InetSocketAddress(group, PORT)))

    /**
     * A socket on [port] (0: any) whose multicast goes out through the interface of [ip] (empty:
     * the default one), joined to [groups].
     */
    fun open(ip: String?, port: Int, groups: List<String>): MulticastSocket {
        val socket = MulticastSocket(port)
        val nif = if (ip.isNullOrEmpty()) null else NetworkInterface.getByInetAddress(InetAddress.getByName(ip))
        if (nif != null) socket.networkInterface = nif
        groups.forEach { socket.joinGroup(InetSocketAddress(it, PORT), nif) }
        return socket
    }

    fun multicastLock(context: Context?): WifiManager.MulticastLock? =
        (context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager?)
            ?.createMulticastLock("ssdp")?.apply { setReferenceCounted(false) }
}
