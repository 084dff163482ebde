/*
 * A broadcast receiver that turns Wi-Fi state broadcasts into one boolean for at most one
 * listener. Its owner must register it for that action, and the last listener set replaces any
 * earlier one.
 */
package com.renvivex.swstclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Reports each Wi-Fi network state change (WifiManager.NETWORK_STATE_CHANGED_ACTION) as connected
 * or not.
 */
public class NetworkStateChangeReceiver extends BroadcastReceiver {
    private OnNetworkStateChangeListener listener;

    public void setOnNetworkStateChangeListener(OnNetworkStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions, and any broadcast while no listener is set, are dropped without calling
        // anything.
        if (listener != null && WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // A missing NetworkInfo extra counts as disconnected rather than being skipped, so the
            // listener always gets a value.
            listener.onWifiChange(info != null && info.isConnected());
        }
    }

    public interface OnNetworkStateChangeListener {
        void onWifiChange(boolean isWifiConnected);
    }
}
