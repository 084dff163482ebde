/*
 * Wraps one SDKShellResult, the exit code and output, behind a getter.
 */
package com.renvivex.sdk.internal.response.system;

import com.renvivex.sdk.model.SDKShellResult;

public class RespShellCommand {
    public SDKShellResult shellResult;

    public SDKShellResult getShellResult() {
        return shellResult;
    }
}
