/*
 * A resolution as horizontal and vertical int sizes, both zero until set.
 */
package com.renvivex.sdk.model;

public class SDKEntityResolution {
    public int horizontal;
    public int vertical;
}
