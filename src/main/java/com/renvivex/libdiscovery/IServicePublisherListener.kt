package com.renvivex.libdiscovery

/**
 * Registration state of a publisher. Every callback is optional.
 */
interface IServicePublisherListener {
    fun onError(type: PublisherType, errorCode: Int) {}

    fun onServiceRegister(type: PublisherType) {}

    fun onServiceUnRegistered(type: PublisherType) {}
}
