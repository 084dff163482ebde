package com.renvivex.libdiscovery.ssdp

/**
 * A service seen over SSDP: [id] is its USN (the publisher's device identifier), [host] the
 * address it answered from.
 */
data class SsdpServiceInfo(
    val serviceName: String,
    val serviceType: String,
    val id: String,
    val host: String,
    val port: Int,
    val attributes: Map<String, String>
) {
    /** SSDP reaches the local link only. */
    val domain: String
        get() = "local."
}
