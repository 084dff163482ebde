/*
 * Discovers services of one type over SSDP. It runs an SsdpClient bound to a given local address
 * and mirrors that client's found and lost events into a set of ServiceInfo values. browser
 * replaces any running client and first stops the old browse when the type changes; stopBrowser
 * tears the client down and empties the set. Only one type is browsed at a time, and that type is
 * recorded in mBrowserType.
 */
package com.renvivex.libdiscovery

import android.content.Context
import android.text.TextUtils
import com.renvivex.libdiscovery.ssdp.SsdpClient
import com.renvivex.libdiscovery.ssdp.SsdpServiceListener
import com.renvivex.libdiscovery.ssdp.SsdpServiceInfo
import com.renvivex.log.loglib.Logger
import java.net.InetAddress

class SSDPBrowser(private val context: Context) : IServiceBrowser {
    /**
     * Holds the services seen since the last type change or stopBrowser; removal in onServiceLost
     * matches only as far as ServiceInfo equality allows.
     */
    private val mSSDPServiceList = HashSet<ServiceInfo>(3)
    private var mSSDPClient: SsdpClient? = null
    private var mBrowserType: String? = null


    private fun map2ServiceInfo(ssdpServiceInfo: SsdpServiceInfo):ServiceInfo{
        return ServiceInfo(ssdpServiceInfo.serviceName, ssdpServiceInfo.serviceType,
            ssdpServiceInfo.attributes, ssdpServiceInfo.host, ssdpServiceInfo.port,
            ssdpServiceInfo.domain)
    }

    override fun browser(
        serviceType: String,
        domain: String,
        ip: String?,
        serviceBrowserListener: IServiceBrowserListener?
    ) {
        // A change of type first stops the old browse, which also clears the set. Browsing the
        // same type again skips this and keeps the set.
        if(!TextUtils.isEmpty(mBrowserType) && serviceType != mBrowserType){
            Logger.info(TAG, "already browser type: $mBrowserType first stop it")
            stopBrowser(mBrowserType ?: return)
        }
        Logger.info(TAG, "browser serviceType: $serviceType domain: $domain ip: $ip ")
        var targetAddress: InetAddress? = null
        // A null ip resolves to loopback. Any lookup failure leaves targetAddress null and ends here.
        try {
            targetAddress = InetAddress.getByName(ip)
        } catch (e: Exception) {
        }
        if (null == targetAddress) {
            Logger.warn(TAG, "local address is null, just return")
            return
        }
        // A client still browsing the same type is stopped before it is replaced.
        mSSDPClient?.stop()
        // Detaching the listener keeps late events from the old client out of the set and away
        // from the new listener.
        mSSDPClient?.setListener(null)
        mSSDPClient = SsdpClient(context, targetAddress.hostAddress)
        mSSDPClient!!.setServiceType(serviceType)
        mSSDPClient?.setListener(object : SsdpServiceListener {
            override fun onServiceFound(serviceInfo: SsdpServiceInfo?) {
                if (serviceInfo == null) {
                    return
                }
                val info = map2ServiceInfo(serviceInfo)
                mSSDPServiceList.add(info)
                serviceBrowserListener?.onServiceFound(info)
            }

            override fun onServiceLost(serviceInfo: SsdpServiceInfo?) {
                if (serviceInfo == null) {
                    return
                }
                val info = map2ServiceInfo(serviceInfo)
                mSSDPServiceList.remove(info)
                serviceBrowserListener?.onServiceLost(info)
            }
        })
        mSSDPClient?.start()
        // Recorded only after the client starts, so an early return above leaves mBrowserType
        // unchanged, or null if a different type was just stopped.
        mBrowserType = serviceType
    }

    override val browserType: String?
        get() = mBrowserType

    /**
     * serviceType is ignored and the live set itself is returned, so later events and stopBrowser
     * change what the caller holds.
     */
    override fun getCurrentBrowserList(serviceType: String?): Set<ServiceInfo> {
        return mSSDPServiceList
    }

    override fun stopBrowser(serviceType: String) {
        Logger.info(TAG, "stopBrowser: $serviceType")
        mSSDPClient?.stop()
        mSSDPClient?.setListener(null)
        mBrowserType = null
        mSSDPClient = null
        mSSDPServiceList.clear()
    }

    companion object {
        const val TAG = "SSDPBrowser"
    }
}
