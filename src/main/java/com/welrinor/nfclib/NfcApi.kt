/*
 * Hands out one ScreenNdefImpl, created on the first getScreenNfc call; JvmStatic lets Java call
 * it statically.
 */
package com.welrinor.nfclib

import com.welrinor.nfclib.impl.ScreenNdefImpl

object NfcApi {
    private val screen by lazy { ScreenNdefImpl() }

    @JvmStatic
    fun getScreenNfc(): ScreenNdefImpl = screen
}
