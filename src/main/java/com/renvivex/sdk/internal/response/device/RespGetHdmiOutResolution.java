/*
 * Holds a resolution of the type nested in ISDKDeviceHelper, null until set.
 */
package com.renvivex.sdk.internal.response.device;

import com.renvivex.sdk.interfaces.ISDKDeviceHelper;

public class RespGetHdmiOutResolution {
    public ISDKDeviceHelper.SDKHdmiOutResolution resolution;
}
