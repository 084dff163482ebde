package com.renvivex.libdiscovery.ssdp

interface SsdpServiceListener {
    fun onServiceFound(serviceInfo: SsdpServiceInfo?)

    fun onServiceLost(serviceInfo: SsdpServiceInfo?)
}
