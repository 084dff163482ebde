/*
 * Holds one SDKPowerControlTask in a public field, null until set.
 */
package com.renvivex.sdk.internal.response.system;

import com.renvivex.sdk.model.SDKPowerControlTask;

public class RespPowerControlTask {
    public SDKPowerControlTask task;
}
