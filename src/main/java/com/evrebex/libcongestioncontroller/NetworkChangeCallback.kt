/*
 * Hands a listener each fresh TrafficInfo: a status plus a round trip time.
 */
package com.evrebex.libcongestioncontroller

import com.evrebex.libcongestioncontroller.model.TrafficInfo

interface NetworkChangeCallback {
    fun onNetworkChanged(trafficInfo: TrafficInfo)
}
