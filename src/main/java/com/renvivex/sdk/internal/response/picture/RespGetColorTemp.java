/*
 * Holds a colour temperature of the type nested in ISDKPictureHelper, null until set.
 */
package com.renvivex.sdk.internal.response.picture;

import com.renvivex.sdk.interfaces.ISDKPictureHelper;

public class RespGetColorTemp {
    public ISDKPictureHelper.SDKColorTemp result;
}
