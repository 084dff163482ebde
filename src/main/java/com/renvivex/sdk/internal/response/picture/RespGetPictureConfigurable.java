/*
 * Holds an SDKPictureConfigurable in a public field and returns it from its getter.
 */
package com.renvivex.sdk.internal.response.picture;

import com.renvivex.sdk.model.SDKPictureConfigurable;

public class RespGetPictureConfigurable {
    public SDKPictureConfigurable result;

    public SDKPictureConfigurable getResult() {
        return result;
    }
}
