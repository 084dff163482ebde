/*
 * Holds a power state of the type nested in ISDKDeviceHelper, null until set.
 */
package com.renvivex.sdk.internal.response.device;

import com.renvivex.sdk.interfaces.ISDKDeviceHelper;

public class RespGetPowerState {
    public ISDKDeviceHelper.SDKPowerState powerState;
}
