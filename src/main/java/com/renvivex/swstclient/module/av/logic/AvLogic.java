package com.renvivex.swstclient.module.av.logic;

import com.renvivex.log.loglib.Logger;
import com.renvivex.obvara.protocol.AvFailure;
import com.renvivex.obvara.protocol.AvPlayTime;
import com.renvivex.obvara.protocol.AvProgress;
import com.renvivex.obvara.protocol.AvTransmission;
import com.renvivex.obvara.protocol.AvVolume;
import com.renvivex.obvara.protocol.BaseResponse;
import com.renvivex.obvara.protocol.LcxServerResponse;
import com.renvivex.obvara.protocol.Message;
import com.renvivex.swstclient.AppConfig;
import com.renvivex.swstclient.module.base.component.BaseComponent;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.AvAction;
import com.renvivex.swstclient.module.base.component.action.DataAction;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.base.util.HashUtils;
import com.renvivex.swstclient.module.network.util.MessageUtil;
import com.renvivex.venom.IVenomClientObserver;
import com.renvivex.venom.Venom;

import java.nio.ByteBuffer;

/**
 * Talks to the receiver for AVActivity: its actions become commands of type 3 on the control
 * connection, and the receiver's type-3 messages (posted by ControlConnection as
 * "AVLogic.action_receive") become the actions AVActivity observes. It outlives AVActivity while
 * the media keeps playing on the receiver.
 */
public class AvLogic extends BaseComponent {
    private static final String TAG = "AvLogic";
    private static final byte TYPE = 3;

    /**
     * 0 stopped, 1 finished (command 109), 2 paused.
     */
    public static int playState;
    public static boolean transmitted;
    public static int playProgress;

    private boolean inBackground;
    private Venom venom;
    private ByteBuffer client;

    @Override
    public void registerObserver() {
        mCompositeDisposable.add(createDefaultObservable(DataAction.class, "AVLogic.action_save_avinfo",
                "AVLogic.action_av_transmission", "AVLogic.action_av_play", "AVLogic.action_av_stop",
                "AVLogic.action_av_change_volume", "AVLogic.action_av_progress_change", "AVLogic.action_av_exit",
                "AVLogic.action_av_change_url", "AVLogic.action_av_playing", "AVLogic.action_av_request_lcx_ip",
                "AVLogic.action_av_start_venom", "AVLogic.action_receive").subscribe(this::onAction));
    }

    @Override
    public void removeObserver() {
        super.removeObserver();
        releaseVenom();
    }

    private void onAction(DataAction action) {
        switch (action.getAction()) {
            case "AVLogic.action_save_avinfo":
                inBackground = false;
                break;
            case "AVLogic.action_av_transmission":
                Object[] objs = (Object[]) action.getObj();
                AvTransmission transmission = new AvTransmission();
                transmission.setPort((Integer) objs[0]);
                transmission.setName((String) objs[1]);
                transmission.setType((Integer) objs[2]);
                transmission.setUrl((String) objs[3]);
                if (objs.length > 5) {
                    transmission.setWidth((Integer) objs[4]);
                    transmission.setHeight((Integer) objs[5]);
                }
                transmitted = false;
                playState = 0;
                playProgress = 0;
                AppConfig.getInstance().setAvRunning(true);
                send(1, transmission);
                break;
            case "AVLogic.action_av_play":
                send(2, new Message());
                break;
            case "AVLogic.action_av_stop":
                send(3, new Message());
                break;
            case "AVLogic.action_av_change_volume":
                AvVolume volume = new AvVolume();
                volume.setVolume(action.getArg1());
                send(4, volume);
                break;
            case "AVLogic.action_av_progress_change":
                AvProgress progress = new AvProgress();
                progress.setProgress((Double) action.getObj());
                send(5, progress);
                break;
            case "AVLogic.action_av_exit":
                send(6, new Message());
                finishSession();
                break;
            case "AVLogic.action_av_change_url":
                send(7, new Message());
                break;
            case "AVLogic.action_av_playing":
                inBackground = true;
                break;
            case "AVLogic.action_av_request_lcx_ip":
                send(15, new Message());
                break;
            case "AVLogic.action_av_start_venom":
                startVenom((LcxServerResponse) action.getObj(), action.getArg1());
                break;
            case "AVLogic.action_receive":
                onReceive(action.getMessage());
                break;
        }
    }

    private void send(int id, Message message) {
        Logger.info(TAG, "send 3/" + id);
        MessageUtil.sendMessage(TYPE, (byte) id, message);
    }

    private void onReceive(Message message) {
        DataAction action;
        switch (message.getCommandId() & 0xFF) {
            case 101:
                action = response("AVLogic.action_av_transmission_response", message);
                break;
            case 102:
                action = response("AVLogic.action_av_play_response", message);
                break;
            case 105:
                action = response("AVLogic.action_av_progress_change_response", message);
                break;
            case 106:
                finishSession();
                action = new DataAction("AVLogic.action_av_finish_exit");
                break;
            case 108:
                playProgress = ((AvPlayTime) message).getPosition();
                action = new DataAction("AVLogic.action_get_play_time", playProgress);
                break;
            case 110:
                action = new DataAction("AVLogic.action_av_failed");
                action.setArg2(((AvFailure) message).getUrl());
                if (inBackground) {
                    EventBus.getInstance().post(new AvAction("AVLogic.server_error"));
                }
                break;
            default:
                int id = message.getCommandId() & 0xFF;
                playState = id == 109 ? 1 : id == 111 ? 2 : id == 112 ? 0 : playState;
                action = new DataAction("AVLogic.action_receive_response");
                action.setMessage(message);
        }
        EventBus.getInstance().post(action);
    }

    /**
     * A negative result type is the receiver's error code (arg1) with its reason (obj).
     */
    private static DataAction response(String name, Message message) {
        BaseResponse response = (BaseResponse) message;
        DataAction action = new DataAction(name, response.getFailReason(), response.getResultType());
        action.setArg2(response.getResultType() < 0 ? "failed" : "success");
        return action;
    }

    private void finishSession() {
        transmitted = false;
        playState = 0;
        playProgress = 0;
        AppConfig.getInstance().setAvRunning(false);
        releaseVenom();
    }

    /**
     * Tunnels the local HTTP server's port through the relay; the transmission follows once the
     * relay is up.
     */
    private void startVenom(LcxServerResponse response, int httpPort) {
        if (venom == null) {
            venom = new Venom();
            client = venom.createClient();
            venom.setClientObserver(client, new IVenomClientObserver() {
                @Override
                public void onConnectStateCallback(boolean enable) {
                    if (enable) {
                        EventBus.getInstance().post(new DataAction("AVLogic.action_av_start_venom_finish"));
                    }
                }
            });
        } else {
            venom.stopClient(client);
        }
        venom.startClient(client, response.getLcxServerIp(), response.getLcxServerPort(),
                HashUtils.hash(DeviceUtils.getDeviceId()), httpPort, 5000);
    }

    private void releaseVenom() {
        if (venom != null) {
            venom.stopClient(client);
            venom.releaseClient(client);
            venom = null;
        }
    }
}
