/*
 * Body for the flexible channel: a numeric id and a class name.
 */
package com.renvivex.obvara.protocol.flexible

/**
 * Travels as the JSON payload of a FlexibleMessage; messageClass names this class.
 */
class ChromeOSEnv {
    var messageId = 0
    var messageClass: String? = null
}
