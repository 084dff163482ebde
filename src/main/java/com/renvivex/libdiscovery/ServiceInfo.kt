package com.renvivex.libdiscovery

data class ServiceInfo(
    val serviceName: String,
    val serviceType: String,
    val attributes: Map<String, String>,
    val ipAddress: String,
    val port: Int,
    val domain: String
)
