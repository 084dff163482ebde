/*
 * A reader gets the tag details through onReadScreenInfo, whose default ignores them, and the
 * bean, possibly null, through onSuccess.
 */
package com.welrinor.nfclib.callback

import com.welrinor.nfclib.bean.NfcBean
import com.welrinor.nfclib.bean.NfcPayload

interface NfcReadCallback : NfcStatusListener {
    fun onReadScreenInfo(payload: NfcPayload) {}

    fun onSuccess(bean: NfcBean?)
}
