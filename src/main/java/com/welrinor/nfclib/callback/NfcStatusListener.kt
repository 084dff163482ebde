/*
 * Only onFail must be implemented; log and onStart default to doing nothing.
 */
package com.welrinor.nfclib.callback

import com.welrinor.nfclib.status.NfcErrorCode

interface NfcStatusListener {
    fun log(msg: String) {}

    fun onStart() {}

    fun onFail(errorCode: NfcErrorCode?, message: String?)
}
