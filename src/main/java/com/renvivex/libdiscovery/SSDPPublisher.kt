/*
 * Publishes a service over SSDP by wrapping an SsdpServer. configInfo creates and configures the
 * server, publish starts it, and release stops it. configInfo must create the server before any
 * other method runs, because the server is lateinit. The registered state is tracked only through
 * the listener wrapper, so it stays false until setPublisherListener has been called.
 */
package com.renvivex.libdiscovery

import android.content.Context
import com.renvivex.libdiscovery.ssdp.SsdpServer
import com.renvivex.log.loglib.Logger

class SSDPPublisher : IServicePublisher {

    private lateinit var mSsdpServer:SsdpServer

    private var mIsServicePublished = false

    override fun configInfo(infoBean: PublisherInfo, context: Context?) {
        if(null == context){
            Logger.warn(TAG, "config info context is null, just return")
            return
        }
        // A missing di key is only logged; the lookup below then passes null as the identifier.
        if(!infoBean.attributes.containsKey("di")){
            Logger.warn(TAG, "unknow device identifier, just return")
        }
        val deviceIdentifier = infoBean.attributes["di"]
        Logger.info(TAG, "publish info: $infoBean")
        mSsdpServer = SsdpServer(context, infoBean.ipAddress)
        mSsdpServer.configService(infoBean.type,
            infoBean.friendlyName,
            deviceIdentifier,
            infoBean.port,
            infoBean.attributes)
    }

    override fun isServiceRegistered(): Boolean {
        return mIsServicePublished
    }

    /**
     * ipAddr is unused; the server binds to infoBean.ipAddress given in configInfo.
     */
    override fun publish(ipAddr: String) {
        mSsdpServer.start()
    }

    override fun release() {
        mSsdpServer.stop()
    }

    override fun setPublisherListener(publisherListener: IServicePublisherListener) {
        mSsdpServer.setListener(object:IServicePublisherListener{
            override fun onError(type: PublisherType, errorCode: Int) {
                mIsServicePublished = false
                publisherListener.onError(type, errorCode)
            }

            override fun onServiceRegister(type: PublisherType) {
                mIsServicePublished = true
                publisherListener.onServiceRegister(type)
            }

            override fun onServiceUnRegistered(type: PublisherType) {
                mIsServicePublished = false
                publisherListener.onServiceUnRegistered(type)
                // The wrapper detaches itself after unregistration, so later server events reach
                // neither listener until setPublisherListener runs again.
                mSsdpServer.setListener(null)
            }
        })
    }

    companion object{
        const val TAG = "SSDPPublisher"
    }
}
