/*
 * Advertises one service over multicast DNS through JmDNS. configInfo builds the ServiceInfo,
 * publish resolves the address, creates the JmDNS instance and registers the service on an RxJava
 * io thread, and release unregisters the service and closes the instance. Two volatile flags carry
 * state between the caller's thread and that background thread.
 */
package com.renvivex.libdiscovery

import android.annotation.SuppressLint
import android.content.Context
import com.renvivex.log.loglib.Logger
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.net.InetAddress
import javax.jmdns.JmDNS
import javax.jmdns.ServiceInfo

/**
 * Publishes one service through JmDNS. configInfo must run before publish, because mServiceInfo is
 * lateinit. A release while publish is still creating the JmDNS instance has that publish close it.
 */
class JMDNSPublisher : IServicePublisher {
    private lateinit var mJmdns: JmDNS
    private lateinit var mServiceInfo: ServiceInfo
    @Volatile
    private var mIsServicePublished = false
    @Volatile
    private var mIsReleased = false
    private var mServicePublisherListener: IServicePublisherListener? = null

    override fun configInfo(infoBean: PublisherInfo, context: Context?) {
        val serviceType = infoBean.type
        // Escape dots in the friendly name so they are not read as label separators
        val name = infoBean.friendlyName.replace("\\.", "\\\\\\.")
        val port = infoBean.port
        mServiceInfo =
            ServiceInfo.create(serviceType, name, port, 0, 0, infoBean.attributes)
    }

    override fun isServiceRegistered(): Boolean {
        return mIsServicePublished
    }

    @SuppressLint("CheckResult")
    override fun publish(ipAddr: String) {
        // Cleared so that a publish after an earlier release is not cancelled by the old flag.
        mIsReleased = false
        // No observeOn is applied, so both flatMap and the subscriber run on the io thread that
        // subscribeOn picks; the returned Disposable is dropped.
        Observable.just(ipAddr)
            .flatMap {
                Logger.info(TAG, "Try to create JmDNS instance. " + Thread.currentThread().name)
                try {
                    val addr = InetAddress.getByName(it)
                    mJmdns = JmDNS.create(addr, addr.hostName)
                    Logger.info(TAG, "Create JmDNS instance:" + mJmdns.inetAddress.hostAddress)
                } catch (e: IOException) {
                    Logger.error(TAG, "catch exception\n ", e)
                    mServicePublisherListener?.onError(PublisherType.JMDNS, 2)
                    // Error code 2 covers a failed address lookup or JmDNS creation; the empty
                    // stream completes without calling the subscriber, so nothing is registered.
                    return@flatMap Observable.empty<JmDNS>()
                }
                Observable.just(mJmdns)
            }
            .subscribeOn(Schedulers.io())
            .subscribe({
                // A release that ran between creation and this point has this instance closed here
                // instead of registered.
                if (mIsReleased) {
                    it.close()
                    return@subscribe
                }
                try {
                    it.registerService(mServiceInfo)
                    Logger.info(TAG, "registerService: " + mServiceInfo.qualifiedName)
                    mServicePublisherListener?.onServiceRegister(PublisherType.JMDNS)
                    // Set only after the listener has been told, so isServiceRegistered can still
                    // return false while onServiceRegister runs.
                    mIsServicePublished = true
                } catch (e: IOException) {
                    Logger.error(TAG, "catch exception\n", e)
                    mIsServicePublished = false
                }
            }, {
                // E.g. the instance was closed by release during registration.
                Logger.error(TAG, "catch exception\n", it)
            })
    }

    override fun release() {
        mIsReleased = true
        // Nothing to release while no JmDNS instance was created.
        if (!::mJmdns.isInitialized) return
        try {
            Logger.info(TAG, "release service")
            // The listener hears of unregistration before the instance is closed; an IOException
            // from these calls reports code 11 and leaves mIsServicePublished as it was.
            mJmdns.unregisterService(mServiceInfo)
            mServicePublisherListener?.onServiceUnRegistered(PublisherType.JMDNS)
            mJmdns.close()
            mIsServicePublished = false
        } catch (e: IOException) {
            Logger.error(TAG, "catch exception\n", e)
            mServicePublisherListener?.onError(PublisherType.JMDNS, 11)
        }
    }

    override fun setPublisherListener(publisherListener: IServicePublisherListener) {
        mServicePublisherListener = publisherListener
    }

    companion object {
        const val TAG = "JMDNSPublisher"
    }
}
