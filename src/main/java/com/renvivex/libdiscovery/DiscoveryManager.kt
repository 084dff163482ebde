package com.renvivex.libdiscovery

import android.annotation.SuppressLint
import android.content.Context

import com.renvivex.log.loglib.Logger

/**
 * 服务注册管理类
 */
@SuppressLint("StaticFieldLeak")
object DiscoveryManager : IServiceBrowser {

    /**
     * Log tag for this manager.
     */
    private const val TAG = "DiscoveryManager"

    /**
     * Android context
     */
    private lateinit var mContext: Context

    /**
     * 注册信息
     */
    private val mServiceMap: HashMap<String, IServicePublisher> = HashMap()

    /**
     * 浏览信息
     */
    private val mBrowserMap: HashMap<String, IServiceBrowser> = HashMap()

    /**
     * 创建实际的 publisher 对象
     */
    private fun createPublisher(type: PublisherType): IServicePublisher {
        // The when covers every PublisherType, so adding an enum value requires a new branch here.
        return when (type) {
            PublisherType.ANDROID_SDK -> AndroidNSDPublisher()
            PublisherType.SSDP -> SSDPPublisher()
            PublisherType.JMDNS -> JMDNSPublisher()
        }
    }

    /**
     * 获取真正使用的Browser
     */
    private fun getBrowser(serviceType: String): IServiceBrowser {
        // Every browser is an SSDPBrowser whatever the service type; it is created on first use
        // and cached, so even stopBrowser on an unseen type creates one.
        var browser = mBrowserMap[serviceType]
        if (browser == null) {
            browser = SSDPBrowser(mContext)
            mBrowserMap[serviceType] = browser
        }
        return browser
    }

    /**
     * 为了方便存储和查询 组装的identifier
     */
    private fun getIdentifier(friendlyName: String, serviceType: String): String {
        // Example: friendlyName "tv" and serviceType "_http._tcp" give the key "tv-_http._tcp".
        return "$friendlyName-$serviceType"
    }

    /**
     * 判断这个服务是否注册了
     */
    private fun isServiceRegister(friendlyName: String, serviceType: String): Boolean {
        val identifier = getIdentifier(friendlyName, serviceType)
        Logger.debug(TAG, "isServiceRegister $identifier")
        // An entry whose publisher has not yet had onServiceRegistered counts as not registered. A
        // repeat register() then releases it, builds a new publisher and replaces the entry.
        return if (mServiceMap.containsKey(identifier)) {
            val publisher = mServiceMap[identifier]
            publisher?.isServiceRegistered() ?: false
        } else {
            false
        }
    }

    /**
     * 需要初始化
     * @param context context
     */
    fun initialize(context: Context) {
        // Stores the application context rather than the caller's, so this singleton does not keep
        // an Activity alive; must run before register or browser.
        mContext = context.applicationContext
        Logger.init(context, true, 7)
    }

    /**
     * 注册服务 使用service name 和service type来区分
     * @param friendlyName 服务展示名
     * @param serviceType 服务类型
     * @param port 端口
     * @param attr 属性
     * @param ipAddr ip
     * @param servicePublisherListener 注册状态回调
     * @param type 注册协议类型
     */
    fun register(
        friendlyName: String,
        serviceType: String,
        port: Int,
        attr: HashMap<String, String>,
        ipAddr: String = "",
        servicePublisherListener: IServicePublisherListener? = null,
        type: PublisherType = PublisherType.ANDROID_SDK
    ) {

        Logger.debug(TAG, "register service ${getIdentifier(friendlyName, serviceType)} port: $port type: $type attr: $attr")
        if (isServiceRegister(friendlyName, serviceType)) {
            Logger.debug(TAG, "service has registered, just return")
            return
        }

        // A port of 0 or below is reported as error 12 under the requested type, and nothing is
        // stored.
        if (port <= 0) {
            servicePublisherListener?.onError(type, 12)
            Logger.error(TAG, "port: $port not illegal, just return")
            return
        }

        val info = PublisherInfo(
            serviceType,
            friendlyName,
            ipAddr,
            port,
            attr
        )

        // A publisher still waiting for its confirmation is released before it is replaced.
        mServiceMap[getIdentifier(friendlyName, serviceType)]?.release()
        val publisher = createPublisher(type)
        publisher.configInfo(info, mContext)
        // Falls back to an empty anonymous listener, relying on default implementations in
        // IServicePublisherListener, so the publisher always has a target.
        publisher.setPublisherListener(servicePublisherListener ?: object : IServicePublisherListener {})
        publisher.publish(info.ipAddress)
        // The entry is stored right after publish(), before the platform confirms, so
        // isServiceRegister sees it as pending.
        mServiceMap[getIdentifier(friendlyName, serviceType)] = publisher
    }

    /**
     * 注销服务
     */
    fun unregister(friendlyName: String, serviceType: String) {
        val identifier = getIdentifier(friendlyName, serviceType)
        // Only confirmed registrations are released and removed; a pending entry stays in the map
        // and is not released here.
        if (mServiceMap.containsKey(identifier)) {
            val publisher = mServiceMap[identifier]
            if (publisher == null) {
                // A null value is just dropped from the map.
                mServiceMap.remove(identifier)
                return
            }

            if (publisher.isServiceRegistered()) {
                publisher.release()
                mServiceMap.remove(identifier)
            }
        }
    }

    override val browserType: String?
        get() = ""

    override fun getCurrentBrowserList(serviceType: String?): Set<ServiceInfo> {
        // A null serviceType always gives an empty set: with exactly one browser this branch logs,
        // and otherwise containsKey(null) is false.
        return if (serviceType == null && mBrowserMap.size == 1) {
            Logger.error(TAG, "unknown get which browser result")
            emptySet()
        } else {
            if (mBrowserMap.containsKey(serviceType)) {
                if (mBrowserMap[serviceType] != null) {
                    // The per-type browser is asked with null, so it returns its whole current
                    // list.
                    mBrowserMap[serviceType]!!.getCurrentBrowserList(null)
                } else {
                    emptySet()
                }
            } else {
                emptySet()
            }
        }
    }

    override fun browser(
        serviceType: String,
        domain: String,
        ip: String?,
        serviceBrowserListener: IServiceBrowserListener?
    ) {
        // Creates and caches the SSDP browser for this type if none exists yet.
        val browser = getBrowser(serviceType)
        browser.browser(serviceType, domain, ip, serviceBrowserListener)
    }

    override fun stopBrowser(serviceType: String) {
        val browser = getBrowser(serviceType)
        browser.stopBrowser(serviceType)
    }
}
