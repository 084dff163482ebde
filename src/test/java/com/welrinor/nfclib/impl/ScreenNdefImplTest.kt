/*
 * Robolectric tests of the screen NFC API from NfcApi.getScreenNfc(), writing and reading NDEF
 * tags that are built by reflection. tag() assembles a Tag with NDEF extras and an INfcTag proxy
 * that stores the message passed to ndefWrite in written. discovered() wraps that tag in an
 * ACTION_NDEF_DISCOVERED intent. The listener callbacks append to results, and awaitResults()
 * drains the main looper until enough results arrive, since writes and reads report
 * asynchronously. setUp() enables NFC for a foreground activity and sets the url that the first
 * record must start with.
 */
package com.welrinor.nfclib.impl

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.os.Looper
import com.welrinor.nfclib.NfcApi
import com.welrinor.nfclib.bean.NfcBean
import com.welrinor.nfclib.bean.NfcPayload
import com.welrinor.nfclib.callback.INfcWriteListener
import com.welrinor.nfclib.callback.NfcReadCallback
import com.welrinor.nfclib.status.NfcErrorCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class ScreenNdefImplTest {
    /**
     * nfc is configured again in every setUp(). results and written start empty in each test
     * because JUnit creates a new instance of the class for every test method.
     */
    private val nfc = NfcApi.getScreenNfc()
    private val results = mutableListOf<Any?>()
    private var written: NdefMessage? = null

    /** A tag as the NFC service hands it over: NDEF tech extras and a service that keeps what is written. */
    private fun tag(message: NdefMessage?, writable: Boolean = true): Tag {
        val extras = Bundle().apply {
            putInt("ndefmaxlength", 512)
            // ndefcardstate is 2 for a writable tag and 1 for a read-only one, and the read-only
            // case drives the NOT_WRITEABLE check.
            putInt("ndefcardstate", if (writable) 2 else 1)
            // A null message models a blank tag; the read test instead passes the message captured
            // from the write.
            putParcelable("ndefmsg", message)
        }
        // Every INfcTag call answers true, 0 or null according to its return type, so connects and
        // writes succeed. ndefWrite also keeps its second argument, the message, in written.
        val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Class.forName("android.nfc.INfcTag"))) { _, m, args ->
            if (m.name == "ndefWrite") written = args[1] as NdefMessage
            when (m.returnType) { Boolean::class.javaPrimitiveType -> true; Int::class.javaPrimitiveType -> 0; else -> null }
        }
        // The constructor is found by its parameter count and invoked reflectively. The single
        // technology 6 in the tech list matches the connected technology set on the next call.
        val tag = Tag::class.java.constructors.first { it.parameterCount == 6 }
            .newInstance(byteArrayOf(4, 2), intArrayOf(6), arrayOf(extras), 1, 0L, service) as Tag
        // Robolectric's connect() only flags the technology object; the tag side is set here.
        Tag::class.java.getMethod("setConnectedTechnology", Int::class.javaPrimitiveType).invoke(tag, 6)
        return tag
    }

    /**
     * EXTRA_NDEF_MESSAGES is added only when the tag has a message, so a blank tag's intent
     * carries just the Tag.
     */
    private fun discovered(message: NdefMessage?, writable: Boolean = true) = Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
        .putExtra(NfcAdapter.EXTRA_TAG, tag(message, writable))
        .apply { if (message != null) putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf(message)) }

    /**
     * Both listeners only append to results: "written" on a write success, otherwise the error
     * code, bean or payload, so tests compare results by order or by type.
     */
    private val writeListener = object : INfcWriteListener {
        override fun onSuccess() { results += "written" }
        override fun onFail(errorCode: NfcErrorCode?, message: String?) { results += errorCode }
    }

    private val readCallback = object : NfcReadCallback {
        override fun onReadScreenInfo(payload: NfcPayload) { results += payload }
        override fun onSuccess(bean: NfcBean?) { results += bean }
        override fun onFail(errorCode: NfcErrorCode?, message: String?) { results += errorCode }
    }

    /**
     * Up to 300 rounds of a looper drain and a 10 ms sleep, about 3 s in all. It returns once
     * count results exist; on timeout it falls through to the assertions.
     */
    private fun awaitResults(count: Int) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (results.size >= count) return
            Thread.sleep(10)
        }
    }

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        nfc.makeActivityEnableForeground(activity)
        nfc.config("https://cast.example/nfc", "com.renvivex.swstclient", "tv1")
    }

    @Test
    fun writtenTagReadsBackToItsReceiver() {
        val bean = NfcBean("Screen-7F", "pass word&1", "127.0.0.1", 11314)
        nfc.writeNfc(discovered(null), bean, writeListener)
        awaitResults(1)
        assertEquals(listOf<Any?>("written"), results)
        val message = written!!
        // The written message holds two records plus one for each package in getAarPkgList(), and
        // its first record is a uri starting with the configured url followed by ?p=.
        assertEquals(2 + nfc.getAarPkgList().size, message.records.size)
        assertTrue(message.records[0].toUri().toString().startsWith("https://cast.example/nfc?p="))

        results.clear()
        // The read gets the captured message both in the tag's extras and in EXTRA_NDEF_MESSAGES,
        // and must report two results: the decoded bean and an NfcPayload.
        nfc.readNfc(discovered(message), readCallback)
        awaitResults(2)
        // The bean must read back equal to the one written, so the space and the & in its second
        // value must survive the round trip.
        assertEquals(bean, results.single { it is NfcBean })
        val payload = results.single { it is NfcPayload } as NfcPayload
        assertEquals("https://cast.example/nfc", payload.url)
        // maxSize comes from the ndefmaxlength extra of 512, and usedSize must equal the summed
        // byte length of every record in the message.
        assertEquals(512, payload.maxSize)
        assertEquals(message.records.sumOf { it.toByteArray().size }, payload.usedSize)
    }

    @Test
    fun malformedTagsGiveTheirErrorCode() {
        // The write fails on the read-only tag and the read fails on a uri whose p value doesn't
        // decode; results holds their codes in call order.
        nfc.writeNfc(discovered(null, writable = false), NfcBean("s", "p", "127.0.0.1", 1), writeListener)
        awaitResults(1)
        nfc.readNfc(discovered(NdefMessage(NdefRecord.createUri("https://cast.example/nfc?p=broken"))), readCallback)
        awaitResults(2)
        assertEquals(listOf<Any?>(NfcErrorCode.NOT_WRITEABLE, NfcErrorCode.UNKNOWN), results)
    }
}
