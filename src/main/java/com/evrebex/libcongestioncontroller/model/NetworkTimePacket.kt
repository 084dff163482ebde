package com.evrebex.libcongestioncontroller.model

/**
 * One timed exchange with the receiver, in this device's clock: sent at [sendTimeMs], its answer
 * arrived at [receiveTimeMs].
 */
class NetworkTimePacket(val sendTimeMs: Long, val receiveTimeMs: Long)
