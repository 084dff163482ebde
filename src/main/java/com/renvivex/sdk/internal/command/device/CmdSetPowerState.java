/*
 * Passes null first, then the ISDKDeviceHelper.SDKPowerState under the label "powerState" rather
 * than "result".
 */
package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.SDKCommand;
import com.renvivex.sdk.interfaces.ISDKDeviceHelper;

public class CmdSetPowerState extends SDKCommand {
    public CmdSetPowerState(ISDKDeviceHelper.SDKPowerState powerState) {
        super(null, "powerState", powerState);
    }
}
