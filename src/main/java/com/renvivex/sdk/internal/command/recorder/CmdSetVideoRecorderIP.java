/*
 * Passes null first, then the ISDKVideoRecorderHelper.SDKVideoRecorderNetworkInfo object under the
 * label "info".
 */
package com.renvivex.sdk.internal.command.recorder;

import com.renvivex.sdk.internal.command.SDKCommand;
import com.renvivex.sdk.interfaces.ISDKVideoRecorderHelper;

public class CmdSetVideoRecorderIP extends SDKCommand {
    public CmdSetVideoRecorderIP(ISDKVideoRecorderHelper.SDKVideoRecorderNetworkInfo info) {
        super(null, "info", info);
    }
}
