package com.talretec.messagepushsdk

import android.util.Log
import com.talretec.messagepushsdk.model.PushMessage
import com.talretec.messagepushsdk.model.PushMessageList
import com.google.gson.Gson

class MessageParser {
    private val gson = Gson()

    /**
     * Parses a list of PushMessage from JSON.
     * Returns an empty list when the JSON cannot be parsed, the count is not positive
     * or there are no messages.
     */
    fun parseMessage(json: String): List<PushMessage> {
        return try {
            val pushMessageList: PushMessageList = gson.fromJson(json, PushMessageList::class.java)
            // A positive count and non-null messages are both required; count is not checked
            // against the list size, so count 1 with three messages returns all three.
            if ((pushMessageList.count > 0) && (pushMessageList.messages != null)) {
                pushMessageList.messages
            } else emptyList()
        } catch (e: Exception) {
            Log.w(TAG, "Parse message error: ${e.message}")
            emptyList()
        }
    }

    companion object {
        private const val TAG = "MessageParser"
    }
}
