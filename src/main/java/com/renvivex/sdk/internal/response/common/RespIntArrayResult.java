/*
 * Holds an int array in a public field, null until something sets it.
 */
package com.renvivex.sdk.internal.response.common;

public class RespIntArrayResult {
    public int[] result;
}
