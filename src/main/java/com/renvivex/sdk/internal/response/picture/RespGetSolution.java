/*
 * Holds one value of the solution type nested in ISDKPictureHelper, null until set.
 */
package com.renvivex.sdk.internal.response.picture;

import com.renvivex.sdk.interfaces.ISDKPictureHelper;

public class RespGetSolution {
    public ISDKPictureHelper.SDKSolution result;
}
