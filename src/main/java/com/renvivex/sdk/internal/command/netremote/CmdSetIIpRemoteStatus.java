/*
 * Passes null first, then the SDKIIpRemoteState under the label "state" rather than "result".
 */
package com.renvivex.sdk.internal.command.netremote;

import com.renvivex.sdk.internal.command.SDKCommand;
import com.renvivex.sdk.model.SDKIIpRemoteState;

public class CmdSetIIpRemoteStatus extends SDKCommand {
    public CmdSetIIpRemoteStatus(SDKIIpRemoteState state) {
        super(null, "state", state);
    }
}
