/*
 * registerObserver subscribes to the MouseControllerLogic. actions on the EventBus, and onAction
 * strips that shared prefix to choose a command id under type 6 and build the matching payload,
 * which send passes to MessageUtil. Clicks, presses, moves and scrolls come in through
 * createDefaultFlowable, while start, stop, keys and received replies come through
 * createDefaultObservable, and both feed the same onAction. Receiver replies arrive as
 * action_receive and onReceive turns them back into MouseControllerLogic. actions, so the pages
 * deal with this class only through the EventBus.
 */
package com.renvivex.swstclient.module.controller.logic;

import com.renvivex.log.loglib.Logger;
import com.renvivex.obvara.protocol.BaseResponse;
import com.renvivex.obvara.protocol.CloseBaseResponse;
import com.renvivex.obvara.protocol.Message;
import com.renvivex.obvara.protocol.controller.ControlStartRequest;
import com.renvivex.obvara.protocol.controller.KeyMessage;
import com.renvivex.obvara.protocol.controller.MouseKeyMessage;
import com.renvivex.obvara.protocol.controller.MouseMoveMessage;
import com.renvivex.obvara.protocol.controller.MouseScrollMessage;
import com.renvivex.swstclient.module.base.component.BaseComponent;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.MouseControllerAction;
import com.renvivex.swstclient.module.base.component.params.MotionParams;
import com.renvivex.swstclient.module.network.util.MessageUtil;

/**
 * Turns the controller pages' MouseControllerLogic actions into remote-control messages (command
 * type 6) and the receiver's replies back into actions.
 */
public class ControlLogic extends BaseComponent {
    private static final String TAG = "ControlLogic";
    /**
     * Every action name handled here starts with this prefix, and onAction relies on that when it
     * cuts the prefix off.
     */
    private static final String PREFIX = "MouseControllerLogic.";
    public static final byte TYPE = 6;

    @Override
    public void registerObserver() {
        // Nothing is handled until registerObserver runs; the disposables go into BaseComponent's
        // mCompositeDisposable.
        mCompositeDisposable.add(createDefaultObservable(MouseControllerAction.class, PREFIX + "action_start_request",
                PREFIX + "action_stop_request", PREFIX + "action_direction", PREFIX + "action_volume",
                PREFIX + "action_function", PREFIX + "action_receive").subscribe(this::onAction));
        mCompositeDisposable.add(createDefaultFlowable(MouseControllerAction.class, PREFIX + "action_left_single_click",
                PREFIX + "action_right_single_click", PREFIX + "action_left_down", PREFIX + "action_left_up",
                PREFIX + "action_right_down", PREFIX + "action_right_up", PREFIX + "action_mouse_offset_move",
                PREFIX + "action_mouse_scroll").subscribe(this::onAction));
    }

    private void onAction(MouseControllerAction event) {
        // All names were subscribed with PREFIX, so the substring is the bare action; a name with
        // no case here is dropped without a log.
        switch (event.getAction().substring(PREFIX.length())) {
            case "action_start_request":
                ControlStartRequest request = new ControlStartRequest();
                // arg1 carries the control mode chosen by the page.
                request.setMode(event.getArg1());
                send(1, request);
                break;
            case "action_stop_request":
                // Stop has no fields, so a plain Message goes out as 6/2.
                send(2, new Message());
                break;
            case "action_direction":
                // Direction, volume and function keys all use KeyMessage and differ only by
                // command id, 6, 7 or 8; arg1 is the key code.
                sendKey(6, event.getArg1());
                break;
            case "action_volume":
                sendKey(7, event.getArg1());
                break;
            case "action_function":
                sendKey(8, event.getArg1());
                break;
            case "action_left_down":
                // In sendMouseKey(key, action), key 1 is the left button and 2 the right; action 0
                // is down, 1 is up and 2 is a whole click, and all of them go out as 6/4.
                sendMouseKey(1, 0);
                break;
            case "action_left_up":
                sendMouseKey(1, 1);
                break;
            case "action_left_single_click":
                sendMouseKey(1, 2);
                break;
            case "action_right_down":
                sendMouseKey(2, 0);
                break;
            case "action_right_up":
                sendMouseKey(2, 1);
                break;
            case "action_right_single_click":
                sendMouseKey(2, 2);
                break;
            case "action_mouse_offset_move":
                // The cast requires the action to carry MotionParams; PointerMover sends them with
                // a 0x0 size.
                MotionParams move = (MotionParams) event.getParams();
                MouseMoveMessage moveMessage = new MouseMoveMessage();
                moveMessage.setOffsetX(move.getX());
                moveMessage.setOffsetY(move.getY());
                moveMessage.setWidth(move.getWidth());
                moveMessage.setHeight(move.getHeight());
                // The offsets go out together with the width and height they were measured in, as
                // 6/3.
                send(3, moveMessage);
                break;
            case "action_mouse_scroll":
                MotionParams scroll = (MotionParams) event.getParams();
                MouseScrollMessage scrollMessage = new MouseScrollMessage();
                scrollMessage.setDistance(scroll.getDistance());
                scrollMessage.setWidth(scroll.getWidth());
                scrollMessage.setHeight(scroll.getHeight());
                // A scroll sends only the distance and the size, as 6/5.
                send(5, scrollMessage);
                break;
            case "action_receive":
                onReceive(event.getMessage());
                break;
        }
    }

    /**
     * id is the command id, and code is the key code taken from the action.
     */
    private void sendKey(int id, int code) {
        KeyMessage message = new KeyMessage();
        message.setCode(code);
        send(id, message);
    }

    private void sendMouseKey(int key, int action) {
        MouseKeyMessage message = new MouseKeyMessage();
        message.setKey(key);
        message.setAction(action);
        send(4, message);
    }

    /**
     * Every outgoing message shares type 6; id is narrowed to a byte, which holds every id used
     * here.
     */
    private void send(int id, Message message) {
        MessageUtil.sendMessage(TYPE, (byte) id, message);
    }

    /**
     * 6/101 answers the start request: 1 success, -101 out of range, -102 denied, anything else a
     * failure whose code travels in arg2. 6/103 is the receiver ending control, its reason in arg1.
     */
    private void onReceive(Message message) {
        if (message.getCommandId() == 101) {
            int result = ((BaseResponse) message).getResultType();
            if (result == 1) {
                post(new MouseControllerAction<>(PREFIX + "action_control_success"));
            } else if (result == -101) {
                post(new MouseControllerAction<>(PREFIX + "action_control_out_of_range"));
            } else if (result == -102) {
                post(new MouseControllerAction<>(PREFIX + "action_server_deny"));
            } else {
                MouseControllerAction<Object> failed = new MouseControllerAction<>(PREFIX + "action_control_failed");
                failed.setArg2(result);
                post(failed);
            }
        } else if (message.getCommandId() == 103) {
            // The message is cast to CloseBaseResponse; any id other than 101 or 103 is only
            // logged.
            post(new MouseControllerAction<>(PREFIX + "action_server_exit", ((CloseBaseResponse) message).getType()));
        } else {
            Logger.warn(TAG, "unhandled control message " + message.getCommandId());
        }
    }

    private static void post(MouseControllerAction<?> event) {
        EventBus.getInstance().post(event);
    }
}
