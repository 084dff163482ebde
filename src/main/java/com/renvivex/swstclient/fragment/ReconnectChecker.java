/*
 * Polls a host and port over TCP on a background timer until a connection succeeds or the retry
 * limit is reached. startReconnect probes at once and then every two seconds; the first successful
 * connect fires the callback and stops the timer. stopReconnect clears the timer, the callback and
 * the retry count, so a callback set through setCallback lasts for one reconnect run.
 */
package com.renvivex.swstclient.fragment;

import com.renvivex.log.loglib.Logger;

import java.io.IOException;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

class ReconnectChecker {
    private static final String TAG = "ReconnectChecker";
    private static final int RECONNECT_INTERVAL_MS = 2000;
    /**
     * With the post-increment check in run, probing stops after 31 failed attempts, about 60
     * seconds, because the first probe runs at once.
     */
    private static final int MAX_RETRY_COUNT = 30;

    interface OnHostAvailableCallback {
        void onHostAvailable();
    }

    private Timer timer = null;
    private TimerTask timerTask = null;
    private OnHostAvailableCallback callback;

    private int retryCount;

    /**
     * The host counts as reachable when the Socket constructor connects; the socket is closed
     * straight away, and a failed connect just yields false.
     */
    private boolean probeHost(String ip, int port) {
        Socket socket = null;
        try {
            socket = new Socket(ip, port);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return socket != null;
    }

    /**
     * True between startReconnect and stopReconnect, because stopReconnect sets the timer to null.
     */
    boolean isReconnecting() {
        return timer != null;
    }

    class ReconnectTimerTask extends TimerTask {
        private String host;
        private int port;

        public ReconnectTimerTask(String ip, int port) {
            this.host = ip;
            this.port = port;
            Logger.debug(TAG, "ReconnectTimerTask ip:" + ip + " port:" + port);
        }

        @Override
        public void run() {
            boolean isAvailable = probeHost(host, port);
            Logger.debug(TAG, "ReconnectTimerTask isAvailable:" + isAvailable + " times:" + retryCount);
            if (isAvailable) {
                if (null != callback) {
                    callback.onHostAvailable();
                }
                // Stopping after the callback also clears the callback, so it fires at most once
                // per run.
                stopReconnect();
            } else {
                // 重试指定时间时需停止重连
                if (retryCount++ >= MAX_RETRY_COUNT) {
                    stopReconnect();
                }
            }
        }
    }

    public void setCallback(OnHostAvailableCallback callback) {
        this.callback = callback;
    }

    void startReconnect(String ip, int port) {
        Logger.debug(TAG, "Start reconnect timer");
        timer = new Timer("Reconnect-Timer");
        timerTask = new ReconnectTimerTask(ip, port);
        // A delay of 0 makes the first probe run right away on the timer thread.
        timer.schedule(timerTask, 0, RECONNECT_INTERVAL_MS);
    }

    void stopReconnect() {
        Logger.debug(TAG, "Stop reconnect timer");
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Reset so the next run starts with no callback and a zero count; setCallback must be
        // called again before then.
        callback = null;
        retryCount = 0;
    }

}
