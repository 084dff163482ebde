/*
 * A filter PushManager applies to each fetched message; as a fun interface it can be written as a
 * lambda.
 */
package com.talretec.messagepushsdk.interceptor

import com.talretec.messagepushsdk.model.PushMessage

/**
 * Returns true when the message is meant for this app and may be shown.
 */
fun interface MessageInterceptor {
    fun accept(message: PushMessage): Boolean

    /**
     * For ["a","b"] and "b", targets gives true; for ["a"] and "b", it gives false.
     */
    companion object {
        /** An empty or missing target list means every target. */
        fun targets(list: List<String>?, value: String) = list.isNullOrEmpty() || list.contains(value)
    }
}
