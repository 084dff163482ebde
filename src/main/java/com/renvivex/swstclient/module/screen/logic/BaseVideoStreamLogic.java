/*
 * Maps a received stream message's command id to a ServerAskAction named
 * BaseVideoStreamLogic.action_*. It copies the message's values into the action's params, obj or
 * arg1 and posts it on the EventBus. Unknown ids return false, so the caller can handle or log
 * them.
 */
package com.renvivex.swstclient.module.screen.logic;

import com.renvivex.obvara.protocol.Message;
import com.renvivex.obvara.protocol.screen.EncodeParamsMessage;
import com.renvivex.obvara.protocol.screen.PreviewRequest;
import com.renvivex.obvara.protocol.screen.StreamValueMessage;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ServerAskAction;
import com.renvivex.swstclient.module.base.component.params.EncodeParams;
import com.renvivex.swstclient.module.base.component.params.ServerParams;

/**
 * Turns the receiver's requests about an open video stream into BaseVideoStreamLogic.action_*
 * events: 4 ask screen, 5 resolution, 6 encode parameters, 7 bitrate factor, 8 bitrate bps,
 * 9 drop-frame ms, 10 key frame, 12 exit (reason), 13 ask preview, 14 preview exit,
 * 15 start statistics.
 */
public class BaseVideoStreamLogic {

    /**
     * Returns true once an action is posted. The message's concrete class must match its id,
     * otherwise the cast throws ClassCastException.
     */
    protected boolean onServerRequest(Message message) {
        int id = message.getCommandId();
        ServerAskAction<Object> action;
        switch (id) {
            case 4:
                action = ask("action_server_ask_screen");
                break;
            case 5:
            case 6:
                EncodeParamsMessage p = (EncodeParamsMessage) message;
                // Ids 5 and 6 carry the same EncodeParamsMessage and differ only in the action
                // name.
                action = ask(id == 5 ? "action_change_resolution" : "action_change_encode_parameters");
                action.setParams(new EncodeParams(p.getWidth(), p.getHeight(), p.getFrameRate(), p.getEnabled(), p.getResolutionChanged()));
                break;
            case 7:
                action = ask("action_change_bitrate");
                // For id 7 the value goes into obj unconverted, while ids 8, 9 and 12 narrow it to
                // an int in arg1.
                action.setObj(((StreamValueMessage) message).getValue());
                break;
            case 8:
            case 9:
            case 12:
                action = ask(id == 8 ? "action_change_bitrate_bps" : id == 9 ? "action_change_drop_frame_ms" : "action_server_exit");
                action.setArg1((int) ((StreamValueMessage) message).getValue());
                break;
            case 10:
                action = ask("action_server_sync_key_frame");
                break;
            case 13:
                PreviewRequest r = (PreviewRequest) message;
                action = ask("action_server_ask_preview");
                action.setParams(new ServerParams(r.getPort(), r.getWidth(), r.getHeight()));
                // obj carries the request's ctcp support, beside the port and size in params.
                action.setObj(r.getSupportCtcp());
                break;
            case 14:
                action = ask("action_server_preview_exit");
                break;
            case 15:
                action = ask("action_notify_mirror_statistics");
                action.setParams(message);
                // The whole message goes into params, and obj gets the local time of handling in
                // milliseconds.
                action.setObj(System.currentTimeMillis());
                break;
            default:
                return false;
        }
        EventBus.getInstance().post(action);
        return true;
    }

    private static ServerAskAction<Object> ask(String name) {
        // The prefix makes these names match the ones ScreenProjectionLogic posts itself, such as
        // BaseVideoStreamLogic.action_change_resolution.
        return new ServerAskAction<>("BaseVideoStreamLogic." + name);
    }
}
