/*
 * Shell helpers: two pass a command string to SDKSystemHelper, while execByUser launches an
 * argument array with Runtime.exec and waits for it.
 */
package com.obvenia.logreporter.utils

import android.os.Build
import android.util.Log
import com.renvivex.sdk.SDKSystemHelper
import com.renvivex.sdk.model.SDKShellResult
import java.io.IOException
import java.util.concurrent.TimeUnit

object AdbUtils {
    const val TAG = "AdbUtils"
    @JvmStatic
    @Throws(InterruptedException::class, IOException::class)
    fun exec(cmd: String): Boolean {
        val result : SDKShellResult? = SDKSystemHelper.INSTANCE.executeShell(cmd)
        val success = result != null && result.result == 0
        if (!success) {
            Log.e(TAG, "exec shell command [$cmd] failed: ${result?.message}")
        }
        return success
    }
    @JvmStatic
    @Throws(InterruptedException::class, IOException::class)
    fun execByUser(cmd: Array<String>) {
        val process = Runtime.getRuntime().exec(cmd)
        try {
            waitFor(process)
        } finally {
            // Closes the process's pipes and stops a command still running after the wait.
            process.destroy()
        }
    }
    @JvmStatic
    @Throws(InterruptedException::class, IOException::class)
    fun execForResult(cmd: String): SDKShellResult? {
        return SDKSystemHelper.INSTANCE.executeShell(cmd)
    }
    @Throws(InterruptedException::class)
    private fun waitFor(process: Process) {
        // From Android O on, waiting is capped at 20000 ms and the timeout result is ignored;
        // earlier versions wait with no limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            process.waitFor(20000L, TimeUnit.MILLISECONDS)
        } else {
            process.waitFor()
        }
    }
}
