package com.evrebex.libcongestioncontroller.model

/**
 * Network quality from the monitor: [rttMs] is the smoothed round trip time.
 */
data class TrafficInfo(val trafficStatus: TrafficNetworkStatus, val rttMs: Long)
