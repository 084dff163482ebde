/*
 * Paces CTCP package sends. send() builds and sends a package through the network service's CTCP
 * channel only when no delay is pending, the throttle is marked ready, and the channel reports
 * ready. It then sets pending and posts a main-looper message that clears it after 200 ms. ready
 * stays false until markReady() or reset() is called, so each further send needs both the delay to
 * pass and an outside readiness signal. Timestamps are milliseconds since construction or the last
 * reset, cast to int.
 */
package com.renvivex.swstclient.module.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import app.AppHolder;

import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.network.util.CtcpPackageBuilder;

import obvara.connection.CtcpChannel;

/**
 * Sends a CTCP package only when marked ready, then blocks further sends for a short delay.
 */
class CtcpSendThrottle {

    private static final String TAG = "CtcpSender";
    private static final int MSG_RELEASE = 11;
    private static final int DELAY_MS = 200;

    /**
     * Cleared by every successful send and set again only by markReady() or reset().
     */
    private volatile boolean ready = true;
    private volatile boolean pending = false;
    private long startTime = System.currentTimeMillis();

    /**
     * Runs on the main thread, so pending is cleared there while send() may run on another thread,
     * which is why both flags are volatile.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_RELEASE) {
                pending = false;
            }
        }
    };

    int elapsedMillis() {
        return (int) (System.currentTimeMillis() - startTime);
    }

    void markReady() {
        ready = true;
    }

    void reset() {
        Logger.info(TAG, "reset");
        ready = true;
        pending = false;
        startTime = System.currentTimeMillis();
    }

    void send(int lastPackageIndex, int lastPackageSize, long sentBytes) {
        if (pending) {
            return;
        }
        if (!ready) {
            return;
        }
        CtcpChannel channel = AppHolder.getNetworkService().getCtcpChannel();
        if (!channel.isReady()) {
            return;
        }
        // Milliseconds since the last reset, e.g. a send 1500 ms after reset() carries 1500.
        int timestamp = (int) (System.currentTimeMillis() - startTime);
        channel.sendPackage(CtcpPackageBuilder.build(
                lastPackageIndex,
                lastPackageSize,
                timestamp,
                sentBytes
        ), null);
        // The release is posted before the flags flip, but it cannot clear pending before the
        // delay has passed.
        handler.sendEmptyMessageDelayed(MSG_RELEASE, DELAY_MS);
        ready = false;
        pending = true;
    }
}
