package com.renvivex.obvara.protocol.ctcp

/**
 * Feedback on the last packet sent: its index and size, the send time in ms since the channel's
 * reset and the bytes sent so far.
 */
class CtcpPackage(val packageIndex: Int, val packageSize: Int, val timestampMs: Int, val sentBytes: Long)
