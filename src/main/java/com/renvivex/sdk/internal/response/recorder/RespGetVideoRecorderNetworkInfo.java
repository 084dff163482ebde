/*
 * Holds the network info type nested in ISDKVideoRecorderHelper, null until something sets it.
 */
package com.renvivex.sdk.internal.response.recorder;

import com.renvivex.sdk.interfaces.ISDKVideoRecorderHelper;

public class RespGetVideoRecorderNetworkInfo {
    public ISDKVideoRecorderHelper.SDKVideoRecorderNetworkInfo info;
}
