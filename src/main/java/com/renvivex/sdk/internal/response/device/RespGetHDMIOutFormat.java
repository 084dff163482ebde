/*
 * Holds one SDKHDMIOutFormat value in a public field, null until set.
 */
package com.renvivex.sdk.internal.response.device;

import com.renvivex.sdk.model.SDKHDMIOutFormat;

public class RespGetHDMIOutFormat {
    public SDKHDMIOutFormat format;
}
