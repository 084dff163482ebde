/*
 * Gson root object; MessageParser returns messages only when count is positive.
 */
package com.talretec.messagepushsdk.model

import com.google.gson.annotations.SerializedName

data class PushMessageList(
    @SerializedName("count") val count: Int = 0,
    @SerializedName("messages") val messages: List<PushMessage>? = null,
)
