/*
 * Publishes one DNS-SD service through Android's NsdManager and tracks whether the platform has
 * confirmed it. configInfo must run first with a non-null context, because it creates the lateinit
 * NsdManager and NsdServiceInfo that publish and release read. Without that, those calls throw
 * UninitializedPropertyAccessException. Registration results arrive later on the single
 * registration listener. That listener updates the published flag and forwards each event to the
 * listener given by setPublisherListener.
 */
package com.renvivex.libdiscovery

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo

import com.renvivex.log.loglib.Logger

/**
 * Android提供的 NsdManager，
 * 目前只支持一种serviceType
 */
class AndroidNSDPublisher : IServicePublisher {

    private var mServicePublisherListener: IServicePublisherListener? = null

    /**
     * Changed only inside the registration callbacks, so it stays false between publish() and
     * onServiceRegistered.
     */
    private var mIsServicePublished = false

    private lateinit var mNsdManager: NsdManager
    private lateinit var mNsdServiceInfo: NsdServiceInfo

    /**
     * One listener instance serves both registerService and unregisterService, since NsdManager
     * identifies the registration by this object.
     */
    private val mRegistrationListener = object : NsdManager.RegistrationListener {
        override fun onRegistrationFailed(serviceInfo: NsdServiceInfo?, errorCode: Int) {
            Logger.error(TAG, "onRegistrationFailed errorCode: $errorCode")
            // Callers get code 1 whatever the platform errorCode was, which appears only in the
            // log; the published flag is left unchanged.
            mServicePublisherListener?.onError(PublisherType.ANDROID_SDK, 1)
        }

        override fun onServiceRegistered(serviceInfo: NsdServiceInfo?) {
            Logger.info(TAG, "onServiceRegistered: $serviceInfo")
            mServicePublisherListener?.onServiceRegister(PublisherType.ANDROID_SDK)
            mIsServicePublished = true
        }

        override fun onServiceUnregistered(serviceInfo: NsdServiceInfo?) {
            Logger.info(TAG, "onServiceUnregistered: $serviceInfo")
            mServicePublisherListener?.onServiceUnRegistered(PublisherType.ANDROID_SDK)
            mIsServicePublished = false
        }

        override fun onUnregistrationFailed(serviceInfo: NsdServiceInfo?, errorCode: Int) {
            Logger.error(TAG, "onUnregistrationFailed errorCode: $errorCode")
            // Reported as code 11, and the flag stays true because the service may still be
            // registered.
            mServicePublisherListener?.onError(PublisherType.ANDROID_SDK, 11)
        }

    }

    /**
     * With a null context it returns silently, leaving the lateinit fields unset so a later
     * publish() throws.
     */
    override fun configInfo(infoBean: PublisherInfo, context: Context?) {
        if (context == null) {
            return
        }
        mNsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager
        mNsdServiceInfo = NsdServiceInfo()
        mNsdServiceInfo.serviceName = infoBean.friendlyName
        mNsdServiceInfo.port = infoBean.port
        mNsdServiceInfo.serviceType = infoBean.type
        // Each entry becomes a DNS-SD TXT record attribute of the service.
        for ((key, value) in infoBean.attributes) {
            mNsdServiceInfo.setAttribute(key, value)
        }
    }

    override fun isServiceRegistered(): Boolean {
        return mIsServicePublished
    }

    override fun publish(ipAddr: String) {
        // ipAddr is not used; NsdManager advertises on the device's own interfaces.
        mNsdManager.registerService(mNsdServiceInfo, NsdManager.PROTOCOL_DNS_SD, mRegistrationListener)
    }

    override fun release() {
        // After a failed registration NsdManager no longer knows the listener: nothing to release.
        try {
            mNsdManager.unregisterService(mRegistrationListener)
        } catch (e: IllegalArgumentException) {
        }
    }

    override fun setPublisherListener(publisherListener: IServicePublisherListener) {
        mServicePublisherListener = publisherListener
    }

    companion object {
        const val TAG: String = "AndroidNSDPublisher"
    }
}
