/*
 * Receives camera actions from the EventBus, such as the action_start that
 * CameraLivingStatusHelper posts with a ready request, and turns them into command type 7 messages
 * through MessageUtil; replies come back as action_receive and are sorted by command id. The last
 * start request is kept so that reconnect can send it again. The subscriptions are made once in
 * the constructor, so after removeObserver clears them this instance handles nothing more.
 */
package com.renvivex.swstclient.module.camera.logic;

import com.renvivex.log.loglib.Logger;
import com.renvivex.obvara.protocol.CameraClarity;
import com.renvivex.obvara.protocol.CameraStartResponse;
import com.renvivex.obvara.protocol.Message;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.CameraAction;
import com.renvivex.swstclient.module.network.util.MessageUtil;
import com.renvivex.swstclient.module.screen.logic.BaseVideoStreamLogic;

import app.AppHolder;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The camera session over the control link (command type 7): start 7/1 (its answer 7/101 opens
 * the video stream, type 0 on the video connector), exit 7/2, clarity 7/3; the receiver's 7/106
 * closes it, its stream requests go through BaseVideoStreamLogic.
 */
public class CameraLogic extends BaseVideoStreamLogic {
    private static final String TAG = "CameraLogic";
    private static final byte TYPE = 7;
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Null until the first action_start; reconnect does nothing while it is null.
     */
    private Message startRequest;

    public CameraLogic() {
        subscriptions.add(EventBus.observable(CameraAction.class, "CameraLogic.action_start").subscribe(a -> {
            startRequest = a.getMessage();
            MessageUtil.sendMessage(TYPE, (byte) 1, startRequest);
        }));
        subscriptions.add(EventBus.observable(CameraAction.class, "CameraLogic.action_clarity").subscribe(a -> {
            CameraClarity clarity = new CameraClarity();
            clarity.setClarity(a.getArg1());
            MessageUtil.sendMessage(TYPE, (byte) 3, clarity);
        }));
        subscriptions.add(EventBus.observable(CameraAction.class, "CameraLogic.action_exit").subscribe(a -> {
            MessageUtil.sendCommand(TYPE, (byte) 2);
            // The exit command goes out on the control link before the video channel is dropped.
            AppHolder.getNetworkService().getVideoChannel().disconnect();
        }));
        subscriptions.add(EventBus.observable(CameraAction.class, "CameraLogic.action_receive")
                .subscribe(a -> onReceive(a.getMessage())));
    }

    private void onReceive(Message message) {
        if (message.getCommandId() == 101) {
            onStartResponse((CameraStartResponse) message);
        } else if (message.getCommandId() == 106) {
            // The video side is closed first, and then action_server_exit tells the screen.
            AppHolder.getNetworkService().getVideoChannel().disconnect();
            EventBus.getInstance().post(new CameraAction("CameraLogic.action_server_exit"));
        } else if (!onServerRequest(message)) {
            Logger.warn(TAG, "unhandled " + message.getCommandType() + "/" + message.getCommandId());
        }
    }

    private void onStartResponse(CameraStartResponse response) {
        Logger.info(TAG, "start response " + response.getResultType() + " video port " + response.getVideoPort());
        switch (response.getResultType()) {
            case 1:
                // Only a success opens the stream: the video channel gets the returned port,
                // stream type 0 and the response's supportCtcp flag.
                AppHolder.getNetworkService().getVideoChannel().configure(response.getVideoPort(), 0, response.getSupportCtcp());
                break;
            case -101:
                EventBus.getInstance().post(new CameraAction("CameraLogic.action_response_out_of_range"));
                break;
            case -102:
                EventBus.getInstance().post(new CameraAction("CameraLogic.action_server_deny"));
                break;
            default:
                // Any other result is a failure, and the receiver's fail reason travels in arg2.
                CameraAction failure = new CameraAction("CameraLogic.action_response_failure");
                failure.setArg2(response.getFailReason());
                EventBus.getInstance().post(failure);
        }
    }

    /**
     * The command link came back: the receiver has lost the session, so the stream is opened again.
     */
    public void reconnect() {
        if (startRequest != null) {
            // The old video connection is dropped before the request is sent again, so the new
            // 7/101 answer configures a fresh one.
            AppHolder.getNetworkService().getVideoChannel().disconnect();
            MessageUtil.sendMessage(TYPE, (byte) 1, startRequest);
        }
    }

    public void removeObserver() {
        subscriptions.clear();
        AppHolder.getNetworkService().getVideoChannel().disconnect();
    }
}
