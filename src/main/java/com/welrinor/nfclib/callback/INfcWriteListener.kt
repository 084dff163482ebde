package com.welrinor.nfclib.callback

import nfcapi.NfcStatusListener

interface INfcWriteListener :NfcStatusListener{
    fun onSuccess()

}
