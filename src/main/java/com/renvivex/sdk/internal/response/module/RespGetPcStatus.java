/*
 * Holds one SDKPCStatus value in a public field, null until set.
 */
package com.renvivex.sdk.internal.response.module;

import com.renvivex.sdk.model.SDKPCStatus;

public class RespGetPcStatus {
    public SDKPCStatus pcStatus;
}
