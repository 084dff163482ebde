/*
 * Holds a PC boot strategy in a public field, which its getter returns unchanged.
 */
package com.renvivex.sdk.internal.response.module;

import com.renvivex.sdk.model.SDKPcBootStrategy;

public class RespGetBootPCChoice {
    public SDKPcBootStrategy pcBootStrategy;

    public SDKPcBootStrategy getPcBootStrategy() {
        return pcBootStrategy;
    }
}
