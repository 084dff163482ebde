/*
 * Holds one public boolean result, false until set, read through its getter.
 */
package com.renvivex.sdk.internal.response.common;

public class RespBooleanResult {
    public boolean result;

    public boolean getResult() {
        return result;
    }
}
