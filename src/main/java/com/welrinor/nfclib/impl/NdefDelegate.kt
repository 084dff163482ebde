/*
 * readRecords flattens every NDEF message of a scanned tag into NfcRecordData, sorting each record
 * by its TNF and type. writeRecords writes one message built from the given records, formatting a
 * blank tag only when asked. Failures are thrown as IllegalStateException whose message is the
 * NfcErrorCode name, while connection errors from the platform pass through unchanged.
 */
package com.welrinor.nfclib.impl

import android.content.Intent
import android.nfc.FormatException
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef
import android.nfc.tech.NdefFormatable
import com.welrinor.nfclib.bean.NfcRecordData
import com.welrinor.nfclib.callback.NfcStatusListener
import com.welrinor.nfclib.status.NfcErrorCode

/** Reads and writes the NDEF records of the tag an intent carries; failures name their NfcErrorCode. */
class NdefDelegate {
    /**
     * Set through setListener; only writeRecords uses it, to log a finished write.
     */
    private var listener: NfcStatusListener? = null

    fun setListener(listener: NfcStatusListener?) {
        this.listener = listener
    }

    private fun tag(intent: Intent) = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG)

    private fun fail(code: NfcErrorCode): Nothing = throw IllegalStateException(code.name)

    /**
     * Gives 0 when the intent carries no tag or the tag is not NDEF.
     */
    fun getMaxSize(intent: Intent) = tag(intent)?.let { Ndef.get(it) }?.maxSize ?: 0

    fun readRecords(intent: Intent): List<NfcRecordData?>? {
        // The intent's own message extra comes first and the tag's cached message is the fallback;
        // null means neither exists.
        val messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
            ?: tag(intent)?.let { Ndef.get(it) }?.cachedNdefMessage?.let { arrayOf(it) } ?: return null
        return messages.filterIsInstance<NdefMessage>().flatMap { it.records.asList() }.map { toRecordData(it) }
    }

    private fun toRecordData(record: NdefRecord): NfcRecordData {
        val bytes = record.toByteArray()
        val payload = record.payload
        // Records that fit no branch are tried as URIs; toUri returns null when they are not URIs,
        // which leaves TYPE_OTHER with only the bytes.
        return when {
            // Android Application Records carry the package name as their payload.
            record.tnf == NdefRecord.TNF_EXTERNAL_TYPE && String(record.type) == "android.com:pkg" ->
                NfcRecordData(NfcRecordData.TYPE_AAR, String(payload), bytes)
            record.tnf == NdefRecord.TNF_WELL_KNOWN && record.type.contentEquals(NdefRecord.RTD_TEXT) -> {
                // In the status byte, bit 7 picks UTF-16 over UTF-8 and the low six bits give the
                // language code length. So with status 0x02 and "en", the text starts at index 3.
                val status = payload[0].toInt()
                val start = 1 + (status and 0x3f)
                val charset = if (status and 0x80 != 0) Charsets.UTF_16 else Charsets.UTF_8
                NfcRecordData(NfcRecordData.TYPE_CONTENT, String(payload, start, payload.size - start, charset), bytes)
            }
            // MIME payloads are decoded with the platform default charset.
            record.tnf == NdefRecord.TNF_MIME_MEDIA -> NfcRecordData(NfcRecordData.TYPE_CONTENT, String(payload), bytes)
            else -> record.toUri()?.let { NfcRecordData(NfcRecordData.TYPE_URI, it.toString(), bytes) }
                ?: NfcRecordData(NfcRecordData.TYPE_OTHER, null, bytes)
        }
    }

    fun writeRecords(intent: Intent, format: Boolean, records: List<NdefRecord>) {
        // A missing tag is reported as NOT_NDEF.
        val tag = tag(intent) ?: fail(NfcErrorCode.NOT_NDEF)
        val message = NdefMessage(records.toTypedArray())
        val ndef = Ndef.get(tag)
        if (ndef != null) {
            ndef.connect()
            try {
                if (!ndef.isWritable) fail(NfcErrorCode.NOT_WRITEABLE)
                // For example, a 137-byte tag takes a 120-byte message, but a 150-byte one fails
                // as IS_FULL.
                if (ndef.maxSize < message.byteArrayLength) fail(NfcErrorCode.IS_FULL)
                ndef.writeNdefMessage(message)
            } finally {
                // Closed after success and after every failure.
                ndef.close()
            }
        } else {
            // A tag that is neither NDEF nor formattable fails as NOT_NDEF, and a formattable one
            // is formatted only when the format flag is set.
            val formatable = NdefFormatable.get(tag) ?: fail(NfcErrorCode.NOT_NDEF)
            if (!format) fail(NfcErrorCode.NOT_SUPPORT_FORMAT)
            formatable.connect()
            try {
                // Formatting also writes the message, so no separate write follows.
                formatable.format(message)
            } catch (e: FormatException) {
                fail(NfcErrorCode.FORMAT_FAIL)
            } finally {
                formatable.close()
            }
        }
        listener?.log("wrote ${records.size} records, ${message.byteArrayLength} bytes")
    }
}
