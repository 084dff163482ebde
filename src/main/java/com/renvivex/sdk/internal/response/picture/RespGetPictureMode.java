/*
 * Holds one picture mode of the type nested in ISDKPictureHelper, null until set.
 */
package com.renvivex.sdk.internal.response.picture;

import com.renvivex.sdk.interfaces.ISDKPictureHelper;

public class RespGetPictureMode {
    public ISDKPictureHelper.SDKPictureMode result;
}
