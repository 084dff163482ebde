/*
 * Holds one float result in a public field, zero until set.
 */
package com.renvivex.sdk.internal.response.common;

public class RespFloatResult {
    public float result;

    public float getResult() {
        return result;
    }
}
