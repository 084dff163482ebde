/*
 * Holds a byte array in a public field, null until set, returned by its getter.
 */
package com.renvivex.sdk.internal.response.common;

public class RespByteArrayResult {
    public byte[] result;

    public byte[] getResult() {
        return result;
    }
}
