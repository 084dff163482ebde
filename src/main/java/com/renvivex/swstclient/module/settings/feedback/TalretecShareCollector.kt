/*
 * Copies the app's log zip, whose path comes from Logger.getLogZipPath, into the report save
 * directory under the same file name, acting as an ICollector for the log reporter. collect runs
 * synchronously on the calling thread: it resolves the zip path, takes the file name from the last
 * path segment, creates the target file, and copies only when that file was created.
 */
package com.renvivex.swstclient.module.settings.feedback

import android.content.Context
import android.os.SystemClock
import com.obvenia.logreporter.collector.ICollector
import com.obvenia.logreporter.utils.FileUtils
import com.renvivex.log.loglib.Logger
import java.io.File

class TalretecShareCollector : ICollector {

    companion object {
        val sInstance = TalretecShareCollector()

        const val TAG = "TalretecShareCollector"
    }

    /**
     * Returns the text after the last separator; for example, /data/logs/client.zip gives
     * client.zip.
     */
    private fun getFileName(filePath: String): String {
        val ss = filePath.split(File.separator)
        return if (ss.isNotEmpty()) {
            ss[ss.size - 1]
        } else "share_android_client.zip"
    }

    override fun collect(context: Context, saveDir: String) {
        Logger.debug(
            TAG,
            "start collect at thread: " + Thread.currentThread().name + " time: " + SystemClock.elapsedRealtime()
        )

        //获取本应用的日志文件
        val logZip = Logger.getLogZipPath()
        val zip = File(logZip)
        val targetFileName: String = getFileName(logZip)

        //目标文件不能没有
        val target =
            FileUtils.createNewFile(saveDir, targetFileName)
        // A null target skips the copy and only logs, so no exception reaches the reporter.
        if (target != null) {
            val ret = com.renvivex.commons.utils.FileUtils.copyfile(zip, target, true)
            Logger.debug(TAG, "copy ret: $ret")
        } else {
            Logger.info(TAG, "create target file failed")
        }
    }


    override fun name(): String = "TalretecShare Android Client Log"
}
