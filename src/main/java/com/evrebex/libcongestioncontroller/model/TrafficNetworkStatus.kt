/*
 * Unknown comes first, then the grades run from best to worst, so the ordinals alone don't rank
 * quality.
 */
package com.evrebex.libcongestioncontroller.model

enum class TrafficNetworkStatus {
    Unknown,
    Excellent,
    Good,
    Poor
}
