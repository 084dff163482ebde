/*
 * Runs shell commands through SDKSystemHelper and reduces the SDK result to a boolean or a
 * CommandResult.
 */
package com.obvenia.logreporter.executor

import android.util.Log
import com.obvenia.logreporter.model.CommandResult
import com.renvivex.sdk.SDKSystemHelper
import com.renvivex.sdk.model.SDKShellResult
import java.io.IOException

class OpenSdkShellExecutor :IShellExecutor {

    @Throws(InterruptedException::class, IOException::class)
    override fun exec(cmd: String): Boolean {
        val result : SDKShellResult? = SDKSystemHelper.INSTANCE.executeShell(cmd)
        // A null result counts as failure, as does any nonzero code.
        val success = result != null && result.result == 0
        if (!success) {
            Log.e("AdbUtils", "exec shell command [$cmd] failed: ${result?.message}")
        }
        return success
    }

    /**
     * Code 0 keeps result 0; any other code, such as 2, becomes -1, both with the SDK message;
     * null yields -1 and a fixed message.
     */
    override fun execForResult(cmd: String): CommandResult? {
        val result : SDKShellResult? = SDKSystemHelper.INSTANCE.executeShell(cmd)
        return result?.let {
            CommandResult().apply {
                if (it.result == 0) {
                    this.result = 0
                    this.responseMsg = it.message
                } else {
                    this.result = -1
                    this.responseMsg = it.message
                }
            }
        } ?: CommandResult(-1, "execute shell failed")
    }
}
