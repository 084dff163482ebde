/*
 * Holds one String result in a public field, returned by its getter.
 */
package com.renvivex.sdk.internal.response.common;

public class RespStringResult {
    public String result;

    public String getResult() {
        return result;
    }
}
