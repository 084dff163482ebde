/*
 * Runs Wi-Fi Direct discovery and connection through a WifiP2pController. The constructor
 * initialises the controller and installs a listener. That listener turns each reported TXT record
 * into a ServiceInfo and forwards it to the DiscoverListener. connect relays the controller's
 * result to the given ConnectCallback. destroy removes the listener and releases the controller.
 */
package com.renvivex.swstclient.discover;

import android.content.Context;

import com.renvivex.log.loglib.Logger;

import java.util.Map;

public class P2pDiscoverManager implements DiscoverManager {
    private static final String TAG = "P2pDiscoverManager";
    /**
     * Tracks only this class's start and stop calls, not the controller's own state.
     */
    private boolean discovering;
    private DiscoverListener callback;
    private WifiP2pController wifiController;

    public P2pDiscoverManager(Context context) {
        wifiController = new WifiP2pController(context);
        wifiController.init(context);
        wifiController.setServiceListener(new WifiP2pController.P2pServiceListener() {
            @Override
            public void onServiceFound(Map<String, String> txtRecord) {
                ServiceInfo info = fromTxtRecord(txtRecord);
                // No post to the main looper is made here, unlike the NSD and SSDP managers. The
                // callback runs on whatever thread the controller reports on.
                if (callback != null && info != null) {
                    callback.onServiceFound(info);
                }
            }

            @Override
            public void onServiceLost(Map<String, String> txtRecord) {
                ServiceInfo info = fromTxtRecord(txtRecord);
                if (callback != null && info != null) {
                    callback.onServiceLost(info);
                }
            }
        });
    }

    /**
     * fromTxtRecord throws on a record without a valid port; such a record gives null and is passed
     * over, when found and when lost.
     */
    private static ServiceInfo fromTxtRecord(Map<String, String> txtRecord) {
        try {
            return ServiceInfoConverter.fromTxtRecord(txtRecord);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    @Override
    public boolean isDiscovering() {
        return discovering;
    }

    @Override
    public boolean isConnected() {
        return wifiController.isConnected();
    }

    @Override
    public void connect(String deviceAddress, ConnectCallback callback) {
        Logger.info(TAG, "connectP2P deviceAddress:" + deviceAddress);
        // The ConnectCallback is called directly from the controller's listener, so it must not be
        // null.
        wifiController.connect(deviceAddress, new WifiP2pController.P2pConnectListener() {
            @Override
            public void onConnected(String groupOwnerIp) {
                callback.onConnected(groupOwnerIp);
            }

            @Override
            public void onConnectFailed() {
                callback.onConnectFailed();
            }
        });
    }

    @Override
    public void setCallback(DiscoverListener callback) {
        this.callback = callback;
    }

    @Override
    public void disconnect() {
        Logger.info(TAG, "disconnectP2P");
        wifiController.disconnect();
    }

    @Override
    public void startDiscover() {
        Logger.info(TAG, "startDiscover");
        // Any existing P2P connection is dropped before discovery starts, so each start begins
        // unconnected.
        wifiController.disconnect();
        wifiController.startDiscovery();
        discovering = true;
    }

    @Override
    public void destroy() {
        Logger.info(TAG, "destroy");
        // The listener is cleared before release, so no found or lost record is forwarded while
        // the controller shuts down.
        wifiController.setServiceListener(null);
        wifiController.release();
        callback = null;
    }

    @Override
    public void stopDiscover() {
        Logger.info(TAG, "stopDiscover");
        wifiController.stopDiscovery();
        discovering = false;
    }
}
