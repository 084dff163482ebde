/*
 * Holds one process-wide flag that stays true until setupEnv(false); it is volatile so every
 * thread sees the latest call.
 */
package com.talretec.libpincode

/**
 * Connection PIN codes; they are issued in the release or in the test environment.
 */
object PinCodeManager {
    @Volatile
    var isRelease = true
        private set

    @JvmStatic
    fun setupEnv(release: Boolean) {
        isRelease = release
    }
}
