/*
 * Keeps the quick-share screen's state: the incoming intent and a result flag as live data, plus
 * one instance each of the video, audio, photo and document handlers. dispatch passes the intent,
 * the context and this view model itself to dispatchShare.
 */
package com.jalmezo.module_quickshare

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jalmezo.module_quickshare.handler.AudioHandler
import com.jalmezo.module_quickshare.handler.DocumentHandler
import com.jalmezo.module_quickshare.handler.PhotoHandler
import com.jalmezo.module_quickshare.handler.VideoHandler
import kotlin.concurrent.thread

class DispatchViewModel : ViewModel() {
    val intentLiveData = MutableLiveData<Intent?>()
    val resultLiveData = MutableLiveData<Boolean>()
    val handlerList = listOf(VideoHandler(), AudioHandler(), PhotoHandler(), DocumentHandler())

    // The handlers read the provider and the file itself, so the dispatch runs off the main thread;
    // its results come back through the live data.
    fun dispatch(intent: Intent, context: Context) {
        // Every call starts a new named thread; nothing here waits for it or joins it.
        thread(name = "quick-share") { dispatchShare(context, intent, this) }
    }

    // SEND carries the file as EXTRA_STREAM, VIEW as the intent data.
    fun getUriFromIntent(intent: Intent): Uri? = intent.data ?: intent.getParcelableExtra(Intent.EXTRA_STREAM)
}
