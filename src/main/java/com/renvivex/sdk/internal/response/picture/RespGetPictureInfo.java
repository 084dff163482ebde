/*
 * Holds an SDKPictureInfo in a public field, which its getter returns unchanged.
 */
package com.renvivex.sdk.internal.response.picture;

import com.renvivex.sdk.model.SDKPictureInfo;

public class RespGetPictureInfo {
    public SDKPictureInfo result;

    public SDKPictureInfo getResult() {
        return result;
    }
}
