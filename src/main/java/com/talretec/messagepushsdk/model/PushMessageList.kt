package com.talretec.messagepushsdk.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * count is kept apart from messages; MessageParser treats a count of zero or less as no messages.
 */
data class PushMessageList(
    @c_2("count") val count: Int = 0,
    @c_2("messages") val messages: List<PushMessage>? = null,
)
