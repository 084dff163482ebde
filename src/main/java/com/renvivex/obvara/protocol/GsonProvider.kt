/*
 * Lazily builds one shared Gson. It applies the same MessageExclusion to both serializing and
 * deserializing, and leaves HTML characters unescaped.
 */
package com.renvivex.obvara.protocol

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonProvider {

    private var gson: Gson? = null
    private val messageExclusion = MessageExclusion()

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    @Synchronized
    fun provide() : Gson {
        if (gson == null) {
            gson = GsonBuilder()
                .addSerializationExclusionStrategy(messageExclusion)
                .addDeserializationExclusionStrategy(messageExclusion)
                .disableHtmlEscaping()
                .create()
        }
        return gson!!
    }
}
