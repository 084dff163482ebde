package com.renvivex.libdiscovery

/**
 * Tells listeners which publisher implementation reported an event.
 */
enum class PublisherType {
    //nsd实现
    ANDROID_SDK,
    //jm实现
    JMDNS,
    //ssdp协议实现
    SSDP
}
