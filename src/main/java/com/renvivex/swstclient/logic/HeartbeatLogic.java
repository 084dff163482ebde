/*
 * Runs one ticker per connection: a successful connect starts it, and a disconnect or
 * removeObserver stops it. Each tick sends a heartbeat and records its send time in pending under
 * the returned sequence. A 1/113 answer removes that entry, marks the server state alive and
 * passes the send and receive times to the monitor. The monitor is created on the first register
 * request and is kept across reconnects.
 */
package com.renvivex.swstclient.logic;

import com.evrebex.libcongestioncontroller.CongestionController;
import com.evrebex.libcongestioncontroller.NetworkChangeCallback;
import com.evrebex.libcongestioncontroller.model.NetworkTimePacket;
import com.renvivex.obvara.protocol.Message;
import com.renvivex.swstclient.module.base.component.BaseComponent;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;
import com.renvivex.swstclient.module.base.component.action.HeartbeatAction;
import com.renvivex.swstclient.module.network.util.MessageUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import app.AppHolder;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * While connected, sends a heartbeat (1/13) every INTERVAL_MS and times the receiver's answer
 * (1/113, same sequence); the round trips feed the network monitor that a caller registered with
 * "heartbeat_logic.register_network_monitor".
 */
public class HeartbeatLogic extends BaseComponent {
    private static final long INTERVAL_MS = 3000;
    /**
     * Maps sequence to send time in millis; replaced on each connect, so answers from an earlier
     * link find nothing.
     */
    private Map<Integer, Long> pending;
    private CongestionController monitor;
    private Disposable ticker;

    @Override
    public void registerObserver() {
        mCompositeDisposable.add(createDefaultObservable(ActionEvent.class,
                "ConnectServerLogic.action_server_response_success",
                "ConnectServerLogic.action_server_response_disconnect",
                "ConnectServerLogic.action_receive").subscribe(this::onAction));
        mCompositeDisposable.add(createDefaultObservable(HeartbeatAction.class,
                "heartbeat_logic.register_network_monitor").subscribe(this::onRegisterMonitor));
    }

    private void onAction(ActionEvent event) {
        switch (event.getAction()) {
            case "ConnectServerLogic.action_server_response_success":
                // Any earlier ticker is stopped first, so repeated success events still leave a
                // single ticker.
                stop();
                pending = new ConcurrentHashMap<>();
                // An initial delay of 0 sends the first heartbeat at once; ticks run on RxJava's
                // computation scheduler, which is why the map is concurrent.
                ticker = Observable.interval(0, INTERVAL_MS, TimeUnit.MILLISECONDS).subscribe(t ->
                        pending.put(MessageUtil.sendCommand((byte) 1, (byte) 13), System.currentTimeMillis()));
                break;
            case "ConnectServerLogic.action_server_response_disconnect":
                stop();
                break;
            default:
                Message msg = event.getMessage();
                if (msg.getCommandId() != 113) {
                    break;
                }
                // Any 1/113 answer marks the heartbeat, even one whose sequence is not pending.
                AppHolder.getServerState().setHeartbeat(true);
                // remove makes each send time count once; a heartbeat sent at 1000 and answered at
                // 1040 feeds a 40 ms round trip.
                Long sent = pending == null ? null : pending.remove(msg.getSequence());
                if (sent != null && monitor != null) {
                    monitor.updateNetworkMonitor(new NetworkTimePacket(sent, System.currentTimeMillis()));
                }
                break;
        }
    }

    private void onRegisterMonitor(HeartbeatAction action) {
        if (monitor == null) {
            monitor = new CongestionController();
        }
        // A later register passes its new callback to the same monitor.
        monitor.initialNetworkMonitor((NetworkChangeCallback) action.getParams());
    }

    private void stop() {
        if (ticker != null) {
            ticker.dispose();
            ticker = null;
        }
    }

    @Override
    public void removeObserver() {
        super.removeObserver();
        stop();
        if (monitor != null) {
            // The monitor is reset but kept, so a later register reuses it.
            monitor.resetNetworkMonitor();
        }
    }
}
