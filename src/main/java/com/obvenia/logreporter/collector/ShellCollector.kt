/*
 * Base for collectors that run a single command; each subclass only picks a command and a file
 * name. The {dir} placeholder lets a command write straight into the save directory.
 */
package com.obvenia.logreporter.collector

import android.content.Context
import android.util.Log
import com.obvenia.logreporter.executor.ShellExecutors
import com.obvenia.logreporter.utils.FileUtils

/**
 * Runs one shell command through the current executor and saves its output under fileName; a
 * command that fails leaves its error there instead.
 */
abstract class ShellCollector(private val command: String, private val fileName: String) : ICollector {

    override fun collect(context: Context, saveDir: String) {
        val result = ShellExecutors.sInstance.execForResult(command.replace("{dir}", saveDir))
        // A null result counts as a failure too; the warning is tagged with the collector's name.
        if (result?.result != 0) {
            Log.w(name(), "$command failed: ${result?.responseMsg}")
        }
        // Output is saved whenever there is some, whether the command failed or not; empty output
        // writes no file.
        if (!result?.responseMsg.isNullOrEmpty()) {
            FileUtils.write2File(result!!.responseMsg!!, saveDir, fileName)
        }
    }
}

class BugReportCollector : ShellCollector("bugreport", "bugreport.txt") {
    companion object {
        val sInstance = BugReportCollector()
    }

    override fun name(): String = "BugReportCollector"
}

/**
 * The image goes to screenCap.png in the save directory; only text the command prints lands in
 * screenCap.txt.
 */
class ScreenCapCollector : ShellCollector("screencap -p {dir}/screenCap.png", "screenCap.txt") {
    companion object {
        val sInstance = ScreenCapCollector()
    }

    override fun name(): String = "ScreenCapCollector"
}

class BufferLogCollector : ShellCollector("logcat -d -v threadtime", "logcat.txt") {
    companion object {
        val sInstance = BufferLogCollector()
    }

    override fun name(): String = "BufferLogCollector"
}
