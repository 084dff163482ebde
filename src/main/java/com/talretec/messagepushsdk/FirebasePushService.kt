/*
 * Fetches push messages from Firebase Remote Config and passes the parsed list to a callback. The
 * constructor flags pick one of four config keys, and init sets the fetch timeout, a minimum fetch
 * interval (zero in debug) and defaults from an XML resource. fetch() calls fetchAndActivate, then
 * in the completion listener reads the string for that key, parses it with MessageParser and
 * reports the list with a success flag. The value is read even when the fetch fails, so the
 * callback still gets the activated or default value.
 */
package com.talretec.messagepushsdk

import android.util.Log
import com.renvivex.swstclient.R
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class FirebasePushService(
    private val isServer: Boolean,
    private val isDebug: Boolean,
) : PushService {
    private val remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig
    private val messageParser = MessageParser()
    /**
     * The key is fixed once per instance, e.g. isServer=true and isDebug=false gives
     * "push_message_server".
     */
    private val key = getKey(isServer, isDebug)

    init {
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings {
            setFetchTimeoutInSeconds(FETCH_TIMEOUT)
            // With a zero interval in debug, each fetch goes to the backend instead of being
            // throttled by the library default.
            setMinimumFetchIntervalInSeconds(if (isDebug) FETCH_INTERVAL_DEBUG else FETCH_INTERVAL)
        })
        // The defaults give getString a value for the key before any fetch has been activated.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
    }

    override fun fetch(callback: PushService.FetchCallback) {
        Log.d(TAG, "fetch isServer: $isServer isDebug: $isDebug key: $key")
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                val isSuccess = if (task.isSuccessful) {
                    task.result
                } else {
                    false
                }
                val s = remoteConfig.getString(key)
                callback.onMessageFetch(messageParser.parseMessage(s), isSuccess)
                Log.d(TAG, "Fetch task isSuccessful: ${task.isSuccessful} \n value: $s")
            }
    }

    private fun getKey(isServer: Boolean, isDebug: Boolean): String {
        return if (isServer) {
            if (isDebug) "push_message_server_debug"
            else "push_message_server"
        } else {
            if (isDebug) "push_message_client_debug"
            else "push_message_client"
        }
    }

    companion object {
        private const val TAG = "FirebasePushService"
        private const val FETCH_TIMEOUT = 30L
        private val FETCH_INTERVAL = ConfigFetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS
        private const val FETCH_INTERVAL_DEBUG = 0L
        private const val FETCH_KEY_SERVER = "push_message_server"
        private const val FETCH_KEY_SERVER_DEBUG = "push_message_server_debug"
        private const val FETCH_KEY_CLIENT = "push_message_client"
        private const val FETCH_KEY_CLIENT_DEBUG = "push_message_client_debug"
    }
}
