package com.evrebex.libcongestioncontroller.model

/**
 * Feedback for one sent media package: [sendTimeMs] in this device's clock, [arrivalTimeMs] in
 * the receiver's.
 */
class CtcpPackage(val index: Int, val size: Int, val sendTimeMs: Long, val arrivalTimeMs: Long)
