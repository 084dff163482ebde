/*
 * Holds an SDKEntityResolution, a horizontal and vertical pair, in the field info.
 */
package com.renvivex.sdk.internal.response.picture;

import com.renvivex.sdk.model.SDKEntityResolution;

public class RespGetResolutionInfo {
    public SDKEntityResolution info;
}
