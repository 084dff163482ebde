/*
 * Appends each record as one line of a text file in the app's files directory, and replays that
 * file line by line into the log.
 */
package com.renvivex.swstclient.module.settings

import android.content.Context
import com.renvivex.log.loglib.Logger
import java.io.File

/**
 * The consent records (one PrivacyRecord a line) kept in the app's files, and their copy into the
 * app log for log feedback.
 */
class PrivacyUtil {
    companion object {
        private const val TAG = "PrivacyUtil"
        private const val RECORD_FILE = "privacy_record.txt"

        /**
         * Synchronized on the companion, so concurrent appends within this process cannot
         * interleave lines.
         */
        @Synchronized
        fun appendRecord(context: Context, record: PrivacyRecord) {
            File(context.filesDir, RECORD_FILE).appendText(record.toString() + "\n")
        }

        fun logRecord(context: Context) {
            val file = File(context.filesDir, RECORD_FILE)
            // Before the first append there is no file, so nothing is logged.
            if (file.isFile) {
                file.forEachLine { Logger.info(TAG, it) }
            }
        }
    }
}
