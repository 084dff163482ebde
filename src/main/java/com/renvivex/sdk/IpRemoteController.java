/*
 * Implements the three RemoteController operations with the IP remote status commands, each as one
 * sendCommand call. setRemoteState sends the given state. getRemoteState queries it and returns
 * the state field of the parsed RespGetIIpRemoteState. resetRemoteState sends
 * CmdNotifyPublishCompleted, which carries no payload.
 */
package com.renvivex.sdk;

import com.renvivex.sdk.internal.command.netremote.CmdGetIIpRemoteStatus;
import com.renvivex.sdk.internal.command.netremote.CmdNotifyPublishCompleted;
import com.renvivex.sdk.internal.command.netremote.CmdSetIIpRemoteStatus;
import com.renvivex.sdk.internal.response.netremote.RespGetIIpRemoteState;
import com.renvivex.sdk.model.SDKIIpRemoteState;
import com.renvivex.sdk.util.ResponseParser;

import sdk.RemoteController;

/**
 * IP remote controller
 */
public class IpRemoteController implements RemoteController {

    /**
     * Shared instance. The class holds no fields.
     */
    public static final IpRemoteController instance = new IpRemoteController();

    @Override
    public void setRemoteState(SDKIIpRemoteState remoteState) {
        OpenSDK.getInstance().sendCommand(new CmdSetIIpRemoteStatus(remoteState));
    }

    @Override
    public SDKIIpRemoteState getRemoteState() {
        return ResponseParser.parseResult(OpenSDK.getInstance().sendCommand(new CmdGetIIpRemoteStatus()), RespGetIIpRemoteState.class).state;
    }

    @Override
    public void resetRemoteState() {
        OpenSDK.getInstance().sendCommand(new CmdNotifyPublishCompleted());
    }
}
