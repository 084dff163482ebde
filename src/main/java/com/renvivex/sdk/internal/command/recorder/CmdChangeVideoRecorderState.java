/*
 * Passes null first, then the ISDKVideoRecorderHelper.SDKVideoRecorderState under the label
 * "state"; unlike the action command, the state is a labelled value, not the leading argument.
 */
package com.renvivex.sdk.internal.command.recorder;

import com.renvivex.sdk.internal.command.SDKCommand;
import com.renvivex.sdk.interfaces.ISDKVideoRecorderHelper;

public class CmdChangeVideoRecorderState extends SDKCommand {
    public CmdChangeVideoRecorderState(ISDKVideoRecorderHelper.SDKVideoRecorderState state) {
        super(null, "state", state);
    }
}
