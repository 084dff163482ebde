package com.renvivex.libdiscovery

import android.content.Context

/**
 * 服务注册publisher
 */
interface IServicePublisher {

    /**
     * 配置注册所需信息
     * @param infoBean 信息
     * @param context android context
     */
    fun configInfo(infoBean: PublisherInfo, context: Context? = null)

    /**
     * 判断服务是否注册
     */
    fun isServiceRegistered(): Boolean

    /**
     * 发布服务
     * @param ipAddr ip地址
     */
    fun publish(ipAddr: String = "")

    /**
     * 注销服务
     */
    fun release()

    /**
     * 设置注册状态监听器
     * @param publisherListener 注册监听器
     */
    fun setPublisherListener(publisherListener: IServicePublisherListener)
}
