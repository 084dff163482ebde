/*
 * Holds a HardwareInfo value named pcState, with a getter that returns it.
 */
package com.renvivex.sdk.internal.response.module;

import com.renvivex.sdk.model.HardwareInfo;

public class RespGetPcHealth {
    public HardwareInfo pcState;

    public HardwareInfo getPcState() {
        return pcState;
    }
}
