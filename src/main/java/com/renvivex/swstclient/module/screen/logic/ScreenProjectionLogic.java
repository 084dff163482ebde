/*
 * Runs the phone's side of mirroring over the control link. One instance, created by start(),
 * subscribes to ScreenProjectionAction events and turns start, exit and deny events into outgoing
 * type-5 commands. Received type-5 messages go either to the start-answer handling or to
 * BaseVideoStreamLogic. The start answer is turned back into bus events. When it is accepted, the
 * network service's audio and video channels are configured with the ports it names.
 */
package com.renvivex.swstclient.module.screen.logic;

import com.renvivex.log.loglib.Logger;
import com.renvivex.obvara.protocol.Message;
import com.renvivex.obvara.protocol.screen.MirrorStartRequest;
import com.renvivex.obvara.protocol.screen.MirrorStartResponse;
import com.renvivex.obvara.protocol.screen.StreamValueMessage;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ScreenProjectionAction;
import com.renvivex.swstclient.module.base.component.action.ServerAskAction;
import com.renvivex.swstclient.module.base.component.params.EncodeParams;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.network.util.MessageUtil;
import com.renvivex.swstclient.module.screen.MirrorRecorder;

import app.AppHolder;

/**
 * Mirroring over the control link (command type 5): start request 5/1 and its answer 5/101 (then
 * the video and audio streams are opened), exit 5/2, the client's refusal 5/3 (1 mirror, 2
 * preview), and the receiver's stream requests (BaseVideoStreamLogic). One per process.
 */
public class ScreenProjectionLogic extends BaseVideoStreamLogic {
    private static final String TAG = "ScreenProjectionLogic";
    /**
     * The command type of every message this class sends.
     */
    private static final byte TYPE = 5;
    /**
     * The connection number passed to the audio channel; the video channel is given 1.
     */
    private static final int AUDIO_CONNECTION = 4;
    private static ScreenProjectionLogic instance;

    /**
     * Being synchronized together with the null check means a second call, even from another
     * thread, builds no second instance. Each event is therefore subscribed only once.
     */
    public static synchronized void start() {
        if (instance == null) {
            instance = new ScreenProjectionLogic();
        }
    }

    /**
     * The subscriptions are made here and their handles are dropped, so the instance keeps
     * listening for as long as the static field holds it.
     */
    private ScreenProjectionLogic() {
        EventBus.observable(ScreenProjectionAction.class, "ScreenProjectionLogic.action_start").subscribe(this::sendStart);
        EventBus.observable(ScreenProjectionAction.class, "ScreenProjectionLogic.action_exit")
                .subscribe(a -> MessageUtil.sendCommand(TYPE, (byte) 2));
        // Both deny events share one handler, which tells them apart by the ending of the action
        // name.
        EventBus.observable(ScreenProjectionAction.class, "ScreenProjectionLogic.action_client_screen_deny",
                "ScreenProjectionLogic.action_client_preview_deny").subscribe(this::sendDeny);
        EventBus.observable(ScreenProjectionAction.class, "ScreenProjectionLogic.action_receive")
                .subscribe(a -> onReceive(a.getMessage()));
    }

    private void sendStart(ScreenProjectionAction<?> action) {
        MirrorStartRequest request = new MirrorStartRequest();
        // The start code and the ADTS and audio capture flags come from the event. The screen size
        // is read from the device at send time.
        request.setStartCode(action.getStartCode());
        request.setAdtsEnabled(action.isAdtsEnabled());
        request.setAudioCaptureSupported(action.isAudioCaptureSupported());
        request.setScreenWidth(DeviceUtils.getScreenWidth());
        request.setScreenHeight(DeviceUtils.getScreenHeight());
        MessageUtil.sendMessage(TYPE, (byte) 1, request);
        MirrorRecorder.INSTANCE.recordSendStartCommand();
    }

    private void sendDeny(ScreenProjectionAction<?> action) {
        StreamValueMessage deny = new StreamValueMessage();
        // A name ending in preview_deny sends 2; action_client_screen_deny sends 1.
        deny.setValue(action.getAction().endsWith("preview_deny") ? 2 : 1);
        MessageUtil.sendMessage(TYPE, (byte) 3, deny);
    }

    private void onReceive(Message message) {
        // Id 101 is the start answer. Every other id goes to onServerRequest, and ids it rejects
        // are only logged.
        if (message.getCommandId() == 101) {
            onStartResponse((MirrorStartResponse) message);
        } else if (!onServerRequest(message)) {
            Logger.warn(TAG, "unhandled " + message.getCommandType() + "/" + message.getCommandId());
        }
    }

    /**
     * Accepted: the encode size goes out as a resolution change, then the streams are opened; the
     * video connection's success starts the encoder.
     */
    private void onStartResponse(MirrorStartResponse response) {
        Logger.info(TAG, "start response " + response.getResultType() + " video port " + response.getVideoPort());
        switch (response.getResultType()) {
            case 1:
                // The accepted size goes out as the same resolution event that the receiver's id 5
                // produces, with both the enabled and resolution-changed flags true.
                ServerAskAction<EncodeParams> size = new ServerAskAction<>("BaseVideoStreamLogic.action_change_resolution");
                size.setParams(new EncodeParams(response.getWidth(), response.getHeight(), response.getFrameRate(), true, true));
                EventBus.getInstance().post(size);
                // Success is posted before either channel is configured.
                EventBus.getInstance().post(new ScreenProjectionAction<>("ScreenProjectionLogic.action_response_success"));
                // An audio port of 0 or below means there is no audio stream, so only video is
                // configured.
                if (response.getAudioPort() > 0) {
                    AppHolder.getNetworkService().getAudioChannel().configure(response.getAudioPort(), AUDIO_CONNECTION, response.getSupportCtcp());
                }
                AppHolder.getNetworkService().getVideoChannel().configure(response.getVideoPort(), 1, response.getSupportCtcp());
                break;
            // -101 and -102 each get their own event. Any other result besides 1 is a failure,
            // with the answer's reason in obj.
            case -101:
                EventBus.getInstance().post(new ScreenProjectionAction<>("ScreenProjectionLogic.action_response_out_of_range"));
                break;
            case -102:
                EventBus.getInstance().post(new ScreenProjectionAction<>("ScreenProjectionLogic.action_server_deny"));
                break;
            default:
                ScreenProjectionAction<Object> failure = new ScreenProjectionAction<>("ScreenProjectionLogic.action_response_failure");
                failure.setObj(response.getFailReason());
                EventBus.getInstance().post(failure);
        }
    }
}
