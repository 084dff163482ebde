/*
 * Holds the tool bar state, OFF or ON, in a public field.
 */
package com.renvivex.sdk.internal.response.configure;

import com.renvivex.sdk.model.SDKToolBarState;

public class RespGetToolBarState {
    public SDKToolBarState toolBarState;
}
