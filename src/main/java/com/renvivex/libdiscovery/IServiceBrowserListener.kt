package com.renvivex.libdiscovery

interface IServiceBrowserListener {
    fun onServiceFound(serviceInfo: ServiceInfo)

    fun onServiceLost(serviceInfo: ServiceInfo)
}
