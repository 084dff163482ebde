/*
 * A static helper with one entry point: connect runs the blocking connectTo on a background thread
 * named after TAG and posts every outcome back to the main looper. It reuses the one connection
 * held by AppHolder, so overlapping calls act on the same object.
 */
package com.renvivex.swstclient.controller;

import android.os.Handler;
import android.os.Looper;

import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;

import app.AppHolder;
import obvara.connection.ObvaRaConnection;

/**
 * Opens the control link to a receiver off the main thread. Once it is up, ConnectServerLogic is
 * asked to send the connect request ("ConnectServerLogic.action_connect_complete", arg1 = how the
 * address was found, obj = automatic connect); otherwise the failure runnable runs, on the main
 * thread.
 */
public final class ServerController {
    private static final String TAG = "ServerController";
    private static final int RETRY_COUNT = 1;

    private ServerController() {
    }

    public static void connect(String host, int port, int ipAcquireType, boolean auto, Runnable onFailed) {
        // Created on the calling thread but bound to the main looper, so posts from the worker run
        // on the main thread whichever thread calls connect.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ObvaRaConnection connection = AppHolder.getInstance().getConnection();
            connection.connectTo(host, port, false, RETRY_COUNT);
            // Success is judged by isConnected after connectTo returns, not by a return value.
            if (!connection.isConnected()) {
                Logger.warn(TAG, "cannot reach " + host + ":" + port);
                main.post(onFailed);
                return;
            }
            // The event carries ipAcquireType as its second constructor argument, and the auto
            // flag is attached as obj.
            ActionEvent<Object> event = new ActionEvent<>("ConnectServerLogic.action_connect_complete", ipAcquireType);
            event.setObj(auto);
            // Posting to EventBus from the main thread keeps the follow-up work off the worker
            // thread.
            main.post(() -> EventBus.getInstance().post(event));
        }, TAG).start();
    }

    public interface Callback {
        void onServerDisconnect(String info);
    }
}
