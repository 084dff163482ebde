/*
 * exec and execForResult share run. exec turns the exit code into true for 0 and logs any other
 * code. execForResult turns any exception into result -1 with the exception's message.
 */
package com.obvenia.logreporter.executor

import android.util.Log
import com.obvenia.logreporter.model.CommandResult
import java.io.IOException

/**
 * Runs commands with the app's own rights through "sh -c"; output and errors come back together.
 */
class NormalShellExecutor : IShellExecutor {

    @Throws(InterruptedException::class, IOException::class)
    override fun exec(cmd: String): Boolean {
        val result = run(cmd)
        if (result.result != 0) {
            Log.e(TAG, "exec shell command [$cmd] failed: ${result.responseMsg}")
        }
        return result.result == 0
    }

    override fun execForResult(cmd: String): CommandResult? {
        return try {
            run(cmd)
        } catch (e: Exception) {
            CommandResult(-1, e.message)
        }
    }

    private fun run(cmd: String): CommandResult {
        val process = ProcessBuilder("sh", "-c", cmd).redirectErrorStream(true).start()
        // The output is read to its end before waitFor, so a command that prints a lot can't stall
        // on a full pipe.
        val output = process.inputStream.bufferedReader().readText()
        return CommandResult(process.waitFor(), output)
    }

    companion object {
        private const val TAG = "NormalShellExecutor"
    }
}
