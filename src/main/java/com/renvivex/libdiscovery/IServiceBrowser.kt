package com.renvivex.libdiscovery

/**
 * Browses the services of one type on the LAN.
 */
interface IServiceBrowser {
    val browserType: String?

    fun getCurrentBrowserList(serviceType: String?): Set<ServiceInfo>

    fun browser(serviceType: String, domain: String, ip: String?, serviceBrowserListener: IServiceBrowserListener?)

    fun stopBrowser(serviceType: String)
}
