/*
 * Sent as SetToolBarState with no key, the state under toolBarState, not result.
 */
package com.renvivex.sdk.internal.command.configure;

import com.renvivex.sdk.internal.command.SDKCommand;
import com.renvivex.sdk.model.SDKToolBarState;

public class CmdSetToolBarState extends SDKCommand {
    public CmdSetToolBarState(SDKToolBarState state) {
        super(null, "toolBarState", state);
    }
}
