package com.renvivex.libdiscovery

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiscoveryManagerTest {
    private val type = "_sspcast._tcp"

    @Test
    fun ssdpServicePublishedOnLoopbackIsFoundThenLost() {
        val found = LinkedBlockingQueue<ServiceInfo>()
        val lost = LinkedBlockingQueue<ServiceInfo>()
        DiscoveryManager.initialize(RuntimeEnvironment.getApplication())
        DiscoveryManager.browser(type, "local.", "127.0.0.1", object : IServiceBrowserListener {
            // Services that other tests published on the same loopback groups are passed over.
            override fun onServiceFound(serviceInfo: ServiceInfo) {
                if (serviceInfo.serviceName == "Room 1") found.put(serviceInfo)
            }
            override fun onServiceLost(serviceInfo: ServiceInfo) {
                if (serviceInfo.serviceName == "Room 1") lost.put(serviceInfo)
            }
        })
        DiscoveryManager.register("Room 1", type, 11314, hashMapOf("di" to "dev-1", "pv" to "71"), "127.0.0.1",
            type = PublisherType.SSDP)

        val info = found.poll(10, TimeUnit.SECONDS)!!
        assertEquals(ServiceInfo("Room 1", type, mapOf("di" to "dev-1", "pv" to "71"), "127.0.0.1", 11314, "local."), info)
        assertTrue(DiscoveryManager.getCurrentBrowserList(type).contains(info))

        // Registered without a listener, it must still be unregistrable.
        DiscoveryManager.unregister("Room 1", type)
        assertEquals(info, lost.poll(10, TimeUnit.SECONDS))
        assertTrue(!DiscoveryManager.getCurrentBrowserList(type).contains(info))
        DiscoveryManager.stopBrowser(type)
    }
}
