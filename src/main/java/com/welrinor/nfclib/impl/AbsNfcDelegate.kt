/*
 * makeActivityEnableForeground must run first, to fetch the adapter and build the pending intent.
 * enableForegroundDispatch and disableForegroundDispatch then bracket the time the activity is in
 * front, and do nothing before that setup. The two-thread executor and the main-thread handler are
 * exposed to subclasses.
 */
package com.welrinor.nfclib.impl

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Build
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Threads, NFC adapter and foreground dispatch shared by the tag readers and writers. */
abstract class AbsNfcDelegate {
    private var pool: ExecutorService = Executors.newFixedThreadPool(2)
    private val handle = Handler(Looper.getMainLooper())
    private val ndefDelegate = NdefDelegate()
    private var adapter: NfcAdapter? = null
    private var pendingIntent: PendingIntent? = null

    fun getExecutor() = pool

    fun setExecutor(executor: ExecutorService) {
        pool = executor
    }

    fun getHandle() = handle

    fun getNdefDelegate() = ndefDelegate

    /**
     * false on a device without NFC, and also until makeActivityEnableForeground has run.
     */
    fun isSupportNfc() = adapter != null

    fun isIntentSupportNfc(intent: Intent) = intent.action in listOf(
        NfcAdapter.ACTION_NDEF_DISCOVERED, NfcAdapter.ACTION_TECH_DISCOVERED, NfcAdapter.ACTION_TAG_DISCOVERED
    )

    /** Takes the device's adapter and the intent through which tags come back to [activity] while it is in front. */
    fun makeActivityEnableForeground(activity: Activity) {
        adapter = NfcAdapter.getDefaultAdapter(activity)
        // From Android 12 a pending intent must state its mutability; it is mutable so the system
        // can add the tag extras to it.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
        // SINGLE_TOP delivers the tag to the running activity instance instead of starting a new
        // one.
        pendingIntent = PendingIntent.getActivity(
            activity, 0, Intent(activity, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), flags
        )
    }

    fun enableForegroundDispatch(activity: Activity) {
        val intent = pendingIntent ?: return
        // Null filters and tech lists send every tag to this activity.
        adapter?.enableForegroundDispatch(activity, intent, null, null)
    }

    fun disableForegroundDispatch(activity: Activity) {
        adapter?.disableForegroundDispatch(activity)
    }
}
