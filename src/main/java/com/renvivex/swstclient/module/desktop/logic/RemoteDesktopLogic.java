/*
 * Drives a remote-desktop request on the client. It listens for named ActionMessages on the
 * EventBus, sends desktop commands through the message helper, and turns the protocol messages
 * that come back into ActionMessages for other components. prepare_request sends the screen size
 * and arms a ten-second timeout on the main looper. The cancel actions and most response results
 * disarm the timeout; if it fires, the cast is stopped, the channel disconnected and a timeout
 * action posted. A successful response connects the desktop channel and shares the remote screen
 * size, and removeObserver also disconnects the channel.
 */
package com.renvivex.swstclient.module.desktop.logic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.AppHolder;

import obvara.connection.DeviceCallback;

import com.renvivex.obvara.protocol.BaseResponse;
import com.renvivex.obvara.protocol.CloseBaseResponse;
import com.renvivex.obvara.protocol.WindowSize;
import com.renvivex.obvara.protocol.remotedesktop.CastStartRequest;
import com.renvivex.obvara.protocol.remotedesktop.MarkModeMessage;
import com.renvivex.obvara.protocol.remotedesktop.MarkStateMessage;
import com.renvivex.obvara.protocol.remotedesktop.RemoteDesktopResponse;
import com.renvivex.swstclient.module.base.component.BaseComponent;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.MouseControllerAction;
import com.renvivex.swstclient.module.base.component.action.ActionMessage;
import com.renvivex.swstclient.module.base.component.params.MotionParams;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.desktop.R;

import io.reactivex.functions.Consumer;

import io.reactivex.disposables.Disposable;

public class RemoteDesktopLogic extends BaseComponent {

    /**
     * Desktop video channel from the network service. It is connected on a successful response and
     * disconnected on stop, timeout or removeObserver.
     */
    private DeviceCallback remoteSession;
    private Handler timeoutHandler;
    /**
     * Sets 10 seconds between prepare_request and the timeout message firing.
     */
    private static final int TIMEOUT_MS = 10000;

    public RemoteDesktopLogic() {
        super();
        // Runs on the main looper. When message 274 fires, casting is stopped, the session is
        // disconnected and a timeout action is posted.
        timeoutHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 274:
                        // Only prepare_request posts message 274, so remoteSession is already
                        // assigned by the time this runs.
                        RemoteDesktopLogic.this.sendStopCast();
                        remoteSession.disconnect();
                        EventBus.getInstance().post(new ActionMessage<>("RemoteDesktopLogic.timeout"));
                        break;
                }
            }
        };
        remoteSession = AppHolder.getNetworkService().getDesktopChannel();
    }

    private void dispatchMessage(com.renvivex.obvara.protocol.Message message) {
        handleProtocolMessage(message);
    }

    /**
     * Sends the longer screen side as width and the shorter as height, whatever the orientation.
     * For example, a 1080 by 2340 portrait screen is sent as width 2340 and height 1080.
     */
    private void sendScreenSize() {
        WindowSize windowSize = new WindowSize();
        int screenWidth = DeviceUtils.getScreenWidth() > DeviceUtils.getScreenHeight() ?
                DeviceUtils.getScreenWidth() : DeviceUtils.getScreenHeight();
        int screenHeight = DeviceUtils.getScreenWidth() < DeviceUtils.getScreenHeight() ?
                DeviceUtils.getScreenWidth() : DeviceUtils.getScreenHeight();
        windowSize.setScreenWidth(screenWidth);
        windowSize.setScreenHeight(screenHeight);
        AppHolder.getMessageHelper().sendCommand((byte) 4, (byte) 1, windowSize);
    }

    /**
     * Expects "host:port"; for "h:5000" the request carries client IP "h" and port 5000. A string
     * without a colon throws ArrayIndexOutOfBoundsException, and a non-numeric port throws
     * NumberFormatException, both out of the subscribing consumer.
     */
    private void sendCastStart(String message) {
        String ip = message.split(":")[0];
        int port = Integer.parseInt(message.split(":")[1]);
        CastStartRequest castStartRequest = new CastStartRequest();
        castStartRequest.setPort(port);
        castStartRequest.setClientIp(ip);
        AppHolder.getMessageHelper().sendCommand((byte) 4, (byte) 2, castStartRequest);
    }

    /**
     * Issues command 4/3 through getCommandResult rather than sendCommand; used by stop_request
     * and by the timeout.
     */
    private void sendStopCast() {
        AppHolder.getMessageHelper().getCommandResult((byte) 4, (byte) 3);
    }

    /**
     * Handles command 101. Result 1 connects the desktop channel to the current connection's host
     * on the returned video port, posts the remote screen size to the mouse controller, and leaves
     * the timeout armed. Results -102, -100 and all others cancel the timeout here. -101 is
     * cancelled through the out_of_limitation action it posts, which is in the cancel list of
     * registerObserver.
     */
    private void handleRemoteDesktopResponse(com.renvivex.obvara.protocol.Message message) {
        RemoteDesktopResponse response = (RemoteDesktopResponse) message;
        if (response.getResultType() == 1) {
            remoteSession.connect(AppHolder.getInstance().getConnection().getHost(), response.getVideoPort());
            MouseControllerAction<MotionParams> size = new MouseControllerAction<>("MouseControllerLogic.action_remote_size");
            size.setParams(new MotionParams(response.getScreenWidth(), response.getScreenHeight()));
            EventBus.getInstance().post(size);

        } else if (response.getResultType() == -101) {
            EventBus.getInstance().post(new ActionMessage<Object>("RemoteDesktopLogic.out_of_limitation"));
        } else if (response.getResultType() == -102) {
            timeoutHandler.removeMessages(274);
            // Versions below 2 get the generic fail action with the refusal text; newer ones get a
            // dedicated deny action.
            if (message.getVersion() < 2) {
                EventBus.getInstance().post(new ActionMessage<Object>("RemoteDesktopLogic.fail", R.string.desktop_refuse));
            } else {
                EventBus.getInstance().post(new ActionMessage<Object>("RemoteDesktopLogic.action_server_deny"));
            }
        } else if (response.getResultType() == -100) {
            timeoutHandler.removeMessages(274);
            EventBus.getInstance().post(new ActionMessage<Object>("RemoteDesktopLogic.fail", R.string.desktop_failed));
        } else {
            timeoutHandler.removeMessages(274);
            // Casts the message to BaseResponse to read a server-supplied reason. A null or empty
            // reason falls back to the unknown-failure string.
            String failReason = ((BaseResponse) message).getFailReason();
            if (TextUtils.isEmpty(failReason)) {
                EventBus.getInstance().post(new ActionMessage<Object>("RemoteDesktopLogic.fail", R.string.unknown_failure));
            } else {
                EventBus.getInstance().post(new ActionMessage<Object>("RemoteDesktopLogic.fail", failReason));
            }
        }
    }

    /**
     * Each command id is cast to its matching message class, so a message whose class doesn't
     * match its id throws ClassCastException. Unlisted ids are ignored.
     */
    private void handleProtocolMessage(com.renvivex.obvara.protocol.Message message) {
        switch (message.getCommandId()) {
            case 101:
                handleRemoteDesktopResponse(message);
                break;
            case 6:
                MarkModeMessage markModeMessage = (MarkModeMessage) message;
                ActionMessage<Object> markMode = new ActionMessage<>("RemoteDesktopLogic.action_mark_mode");
                // The mode goes in obj and the pen color in arg1 for the receiving component.
                markMode.setObj(markModeMessage.getMode());
                markMode.setArg1(markModeMessage.getPenColor());
                EventBus.getInstance().post(markMode);
                break;
            case 5:
                MarkStateMessage markStateMessage = (MarkStateMessage) message;
                ActionMessage<Object> markState = new ActionMessage<>("RemoteDesktopLogic.action_mark_state");
                markState.setObj(markStateMessage.getState());
                EventBus.getInstance().post(markState);
                break;
            case 103:
                CloseBaseResponse response = (CloseBaseResponse) message;
                // Passes the close type from the response along with the server-close action.
                EventBus.getInstance().post(new ActionMessage<>("RemoteDesktopLogic.action_server_close", response.getType()));
                break;
        }
    }

    @Override
    public void registerObserver() {
        // Starting a request sends the screen size first, then arms the timeout.
        String[] prepare = new String[]{"RemoteDesktopLogic.prepare_request"};
        Disposable startRequest = createDefaultObservable(ActionMessage.class, prepare).subscribe
                (new Consumer<ActionMessage>() {
                     @Override
                     public void accept(ActionMessage message) throws Exception {
                         sendScreenSize();
                         timeoutHandler.sendEmptyMessageDelayed(274, TIMEOUT_MS);
                     }
                 });
        mCompositeDisposable.add(startRequest);

        String[] startParams = new String[]{"RemoteDesktopLogic.start_request"};
        Disposable start = createDefaultObservable(ActionMessage.class, startParams).subscribe(new Consumer<ActionMessage>() {
            @Override
            public void accept(ActionMessage message) throws Exception {
                // arg2 holds the "host:port" string that sendCastStart parses.
                sendCastStart(message.getArg2());
            }
        });
        mCompositeDisposable.add(start);

        String[] stopParams = new String[]{"RemoteDesktopLogic.stop_request"};
        Disposable stop = createDefaultObservable(ActionMessage.class, stopParams).subscribe
                (new Consumer<ActionMessage>() {
                     @Override
                     public void accept(ActionMessage message) throws Exception {
                         // The session is disconnected before the stop signal is sent.
                         remoteSession.disconnect();
                         sendStopCast();
                     }
                 });
        mCompositeDisposable.add(stop);

        String[] receiveParams = new String[]{"RemoteDesktopLogic.action_receive"};
        Disposable receive = createDefaultObservable(ActionMessage.class, receiveParams).subscribe
                (new Consumer<ActionMessage>() {
                     @Override
                     public void accept(ActionMessage message) throws Exception {
                         // Unwraps the protocol message carried by the action and routes it by
                         // command id.
                         dispatchMessage(message.getMessage());
                     }
                 });
        mCompositeDisposable.add(receive);

        // Any of these actions disarms the pending timeout; removing a message that isn't queued
        // has no effect.
        String[] cancelParams = new String[]{"RemoteDesktopLogic.quit", "RemoteDesktopLogic.keyboard",
                "RemoteDesktopLogic.out_of_limitation", "RemoteDesktopLogic.timeout", "RemoteDesktopLogic.success"};
        Disposable cancelRequest = createDefaultObservable(ActionMessage.class, cancelParams)
                .subscribe(new Consumer<ActionMessage>() {
                    @Override
                    public void accept(ActionMessage message) throws Exception {
                        timeoutHandler.removeMessages(274);
                    }
                });
        mCompositeDisposable.add(cancelRequest);
    }

    @Override
    public void removeObserver() {
        super.removeObserver();
        // The session is disconnected after the observers are removed.
        remoteSession.disconnect();
    }
}
