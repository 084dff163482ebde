/*
 * Accepts a message when its platform list is empty, missing or contains the platform given at
 * construction.
 */
package com.talretec.messagepushsdk.interceptor

import com.talretec.messagepushsdk.model.PushMessage

class PlatformInterceptor(private val platform: String) : MessageInterceptor {
    override fun accept(message: PushMessage) = MessageInterceptor.targets(message.platform, platform)
}
