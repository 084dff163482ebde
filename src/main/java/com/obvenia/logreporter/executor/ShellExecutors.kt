/*
 * A process-wide holder that forwards both calls to whichever executor was set last.
 * setCurrentExecutor therefore affects every later call, including those from ShellCollector.
 */
package com.obvenia.logreporter.executor

import com.obvenia.logreporter.model.CommandResult
import java.io.IOException

/**
 * The executor the reporter runs its shell commands with; the app's own rights until one is set.
 */
class ShellExecutors private constructor() {
    private var mExecutor: IShellExecutor = NormalShellExecutor()

    fun setCurrentExecutor(executor: IShellExecutor) {
        mExecutor = executor
    }

    @Throws(InterruptedException::class, IOException::class)
    fun exec(cmd: String): Boolean = mExecutor.exec(cmd)

    fun execForResult(cmd: String): CommandResult? = mExecutor.execForResult(cmd)

    companion object {
        val sInstance = ShellExecutors()
    }
}
