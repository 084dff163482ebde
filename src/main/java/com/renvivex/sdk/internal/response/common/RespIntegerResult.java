/*
 * Holds one int result in a public field, zero until something sets it.
 */
package com.renvivex.sdk.internal.response.common;

public class RespIntegerResult {
    public int result;
}
