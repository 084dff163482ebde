/*
 * Subclasses supply the dialog and the page navigation. The constructor wires in a version filter,
 * and addInterceptor adds more. Each fetchMessage asks the push service and, in its callback,
 * picks one message, counts it and shows it. Show counts live in the "push_message" preferences
 * file under the message's hashCode. executeAction turns an action into a page, store or web
 * launch.
 */
package com.talretec.messagepushsdk

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.talretec.messagepushsdk.interceptor.MessageInterceptor
import com.talretec.messagepushsdk.model.PushMessage
import java.util.Locale

/**
 * Fetches the push messages and shows the first one that every interceptor accepts, at most
 * repeatCount + 1 times, one dialog at a time. Messages aimed at other app versions are dropped.
 */
abstract class PushManager(val context: Context, isServer: Boolean, isDebug: Boolean) {
    private val pushService: PushService = FirebasePushService(isServer, isDebug)
    private val prefs = context.getSharedPreferences("push_message", Context.MODE_PRIVATE)
    private val interceptors = mutableListOf<MessageInterceptor>()
    private var dialog: Dialog? = null

    init {
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        // The first interceptor drops messages whose version list is set and lacks this app's
        // versionName; a missing versionName compares as "".
        interceptors.add(MessageInterceptor { MessageInterceptor.targets(it.version, version) })
    }

    abstract fun createMessageDialog(content: PushMessage.Content, pushMessage: PushMessage): Dialog

    abstract fun showPage(pageTag: String?)

    fun addInterceptor(interceptor: MessageInterceptor) {
        interceptors.add(interceptor)
    }

    fun fetchMessage() {
        pushService.fetch(object : PushService.FetchCallback {
            override fun onMessageFetch(messages: List<PushMessage>, isSuccess: Boolean) {
                Log.d(TAG, "onMessageFetch size: ${messages.size} isSuccess: $isSuccess")
                // Nothing new is shown while an earlier dialog is up or the host activity is
                // finishing.
                if (dialog?.isShowing == true || (context as? Activity)?.isFinishing == true) return
                // With repeatCount 2, a message passes at counts 0, 1 and 2 and is shown three
                // times; at count 3 the next passing message is taken.
                val message = messages.firstOrNull { m ->
                    interceptors.all { it.accept(m) } && shownCount(m) <= m.repeatCount
                } ?: return
                // A message without contents ends the callback with nothing shown and its count
                // unchanged.
                val content = localized(message) ?: return
                // The count goes up before the dialog is built, so the showing counts even if
                // building it throws.
                prefs.edit().putInt(message.hashCode().toString(), shownCount(message) + 1).apply()
                dialog = createMessageDialog(content, message).also { it.show() }
            }
        })
    }

    fun executeAction(action: PushMessage.Action?) {
        val payload = action?.actionPayload
        when (action?.actionType) {
            PushMessage.ACTION_PAGE -> showPage(payload)
            // Without a payload the store page opens for this app's own package.
            PushMessage.ACTION_STORE -> open("market://details?id=" + (if (payload.isNullOrEmpty()) context.packageName else payload))
            PushMessage.ACTION_WEB -> open(payload ?: "")
            else -> Log.w(TAG, "Unknown action: $action")
        }
    }

    private fun shownCount(message: PushMessage) = prefs.getInt(message.hashCode().toString(), 0)

    private fun localized(message: PushMessage): PushMessage.Content? {
        val contents = message.contents.orEmpty()
        val locale = Locale.getDefault()
        // The first pass matches the full language tag, ignoring case. For locale zh-CN with
        // contents "zh-TW" and "en", that pass fails, the second pass compares "zh" with "zh" and
        // takes zh-TW. The first content is used only when neither pass matches.
        return contents.firstOrNull { locale.toLanguageTag().equals(it.languageCode, true) }
            ?: contents.firstOrNull { locale.language.equals(it.languageCode?.substringBefore('-'), true) }
            ?: contents.firstOrNull()
    }

    private fun open(uri: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .addFlags(if (context is Activity) 0 else Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "No activity for $uri")
        }
    }

    companion object {
        private const val TAG = "PushManager"
    }
}
