/*
 * Passes null first, then the ISDKDeviceHelper.SDKHdmiOutResolution under its own label
 * "resolution" rather than the shared "result".
 */
package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.SDKCommand;
import com.renvivex.sdk.interfaces.ISDKDeviceHelper;

public class CmdSetHdmiOutResolution extends SDKCommand {
    public CmdSetHdmiOutResolution(ISDKDeviceHelper.SDKHdmiOutResolution resolution) {
        super(null, "resolution", resolution);
    }
}
