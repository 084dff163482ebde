/*
 * Runs DiscoveryManager end to end on loopback. In the same process, a browser and a publisher of
 * one service type find each other over SSDP, and a JMDNS publisher reports through
 * IServicePublisherListener. Events pass from callback threads to the test through
 * LinkedBlockingQueues polled with timeouts. Every test filters by its own service name, because
 * all tests share DiscoveryManager and the same type. Each test unregisters what it registered.
 */
package com.renvivex.libdiscovery

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
    /**
     * One type shared by every test, which is why each listener filters by name.
     */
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

        // poll answers null after 10 s, so the !! turns a missed discovery into a failure.
        val info = found.poll(10, TimeUnit.SECONDS)!!
        // The found info carries the registered name, type, attributes, host and port 11314, plus
        // the "local." domain of the browse.
        assertEquals(ServiceInfo("Room 1", type, mapOf("di" to "dev-1", "pv" to "71"), "127.0.0.1", 11314, "local."), info)
        assertTrue(DiscoveryManager.getCurrentBrowserList(type).contains(info))

        // Registered without a listener, it must still be unregistrable.
        DiscoveryManager.unregister("Room 1", type)
        // The lost event must carry the same info that was found.
        assertEquals(info, lost.poll(10, TimeUnit.SECONDS))
        // A lost service is also dropped from the current browser list.
        assertTrue(!DiscoveryManager.getCurrentBrowserList(type).contains(info))
        DiscoveryManager.stopBrowser(type)
    }

    @Test
    fun browsingTheSameTypeAgainStopsTheFormerBrowse() {
        val formerFound = LinkedBlockingQueue<ServiceInfo>()
        val found = LinkedBlockingQueue<ServiceInfo>()
        DiscoveryManager.initialize(RuntimeEnvironment.getApplication())
        DiscoveryManager.browser(type, "local.", "127.0.0.1", collect("Room 2", formerFound))
        // Browsing the type again replaces the first browse, so only the second listener should
        // hear of Room 2.
        DiscoveryManager.browser(type, "local.", "127.0.0.1", collect("Room 2", found))
        DiscoveryManager.register("Room 2", type, 11314, hashMapOf("di" to "dev-2"), "127.0.0.1", type = PublisherType.SSDP)

        assertEquals("Room 2", found.poll(10, TimeUnit.SECONDS)!!.serviceName)
        // One quiet second on the former listener shows that it no longer receives.
        assertNull(formerFound.poll(1, TimeUnit.SECONDS))
        DiscoveryManager.unregister("Room 2", type)
        DiscoveryManager.stopBrowser(type)
    }

    @Test
    fun registeringAgainReleasesTheUnconfirmedPublisher() {
        val events = LinkedBlockingQueue<String>()
        val listener = object : IServicePublisherListener {
            override fun onError(type: PublisherType, errorCode: Int) { events.put("error $errorCode") }
            override fun onServiceRegister(type: PublisherType) { events.put("registered") }
            override fun onServiceUnRegistered(type: PublisherType) { events.put("unregistered") }
        }
        DiscoveryManager.initialize(RuntimeEnvironment.getApplication())
        // A host that cannot be resolved makes the JMDNS publisher report error code 2 through the
        // listener.
        DiscoveryManager.register("Room 4", type, 11314, hashMapOf(), "no.such.host.invalid", listener, PublisherType.JMDNS)
        assertEquals("error 2", events.poll(10, TimeUnit.SECONDS))
        // The first register releases the publisher that created no JmDNS instance, the second one
        // the publisher still creating it; only the last registers, with the main looper paused.
        DiscoveryManager.register("Room 4", type, 11314, hashMapOf(), "127.0.0.1", listener, PublisherType.JMDNS)
        DiscoveryManager.register("Room 4", type, 11314, hashMapOf(), "127.0.0.1", listener, PublisherType.JMDNS)
        assertEquals("registered", events.poll(10, TimeUnit.SECONDS))
        // For 2 s after the registration, no further event may arrive, so the released publishers
        // report neither errors nor registrations.
        assertNull(events.poll(2, TimeUnit.SECONDS))
        DiscoveryManager.unregister("Room 4", type)
        // Unregistering reports back through the listener given at register.
        assertEquals("unregistered", events.poll(5, TimeUnit.SECONDS))
    }

    /**
     * Queues found services with the given name and ignores losses.
     */
    private fun collect(name: String, found: LinkedBlockingQueue<ServiceInfo>) = object : IServiceBrowserListener {
        override fun onServiceFound(serviceInfo: ServiceInfo) {
            if (serviceInfo.serviceName == name) found.put(serviceInfo)
        }
        override fun onServiceLost(serviceInfo: ServiceInfo) {}
    }
}
