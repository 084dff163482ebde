package com.renvivex.libdiscovery

data class PublisherInfo(
    val type: String,
    val friendlyName: String,
    val ipAddress: String,
    val port: Int,
    val attributes: HashMap<String, String>
)
