/*
 * exec reports success as a boolean and may throw; execForResult returns the exit code with the
 * output.
 */
package com.obvenia.logreporter.executor

import com.obvenia.logreporter.model.CommandResult
import java.io.IOException

interface IShellExecutor {
    @Throws(InterruptedException::class, IOException::class)
    fun exec(cmd: String): Boolean

    fun execForResult(cmd: String): CommandResult?
}
