/*
 * Holds one SDKIIpRemoteState value in a public field, null until set.
 */
package com.renvivex.sdk.internal.response.netremote;

import com.renvivex.sdk.model.SDKIIpRemoteState;

public class RespGetIIpRemoteState {
    public SDKIIpRemoteState state;
}
