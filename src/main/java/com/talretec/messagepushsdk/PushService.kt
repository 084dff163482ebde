/*
 * The source of push messages; fetch reports through FetchCallback with the list and whether the
 * fetch succeeded.
 */
package com.talretec.messagepushsdk

import com.talretec.messagepushsdk.model.PushMessage

interface PushService {
    fun fetch(callback: FetchCallback)

    interface FetchCallback {
        fun onMessageFetch(messages: List<PushMessage>, isSuccess: Boolean)
    }
}
