/*
 * Callback for tag writes, adding a success signal to the NFC status callbacks it extends.
 */
package com.welrinor.nfclib.callback

interface INfcWriteListener :NfcStatusListener{
    fun onSuccess()

}
