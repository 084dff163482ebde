/*
 * Accepts a message when its flavor list is empty, missing or names the current flavor;
 * updateFlavor may change that flavor from any thread.
 */
package com.talretec.messagepushsdk.interceptor

import com.talretec.messagepushsdk.model.PushMessage

class FlavorInterceptor(@Volatile private var flavor: String) : MessageInterceptor {
    fun updateFlavor(flavor: String) {
        this.flavor = flavor
    }

    override fun accept(message: PushMessage) = MessageInterceptor.targets(message.flavor, flavor)
}
