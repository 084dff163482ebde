/*
 * Runs SSDP and Wi-Fi P2P discovery side by side behind one DiscoverManager. setCallback, start,
 * stop and destroy go to both managers, SSDP first. Connection calls go only to the P2P manager.
 * Both managers report to the same listener, so a device seen both ways arrives as two ServiceInfo
 * objects, one of type SSDP and one of type P2P.
 */
package com.renvivex.swstclient.discover;

import android.content.Context;

public class P2pSsdpDiscoverManager implements DiscoverManager {
    private static final String TAG = "P2PandSSDPDiscoverManager";
    private final SsdpDiscoverManager ssdpManager;
    private final P2pDiscoverManager p2pManager;
    /**
     * Reflects only this wrapper's start and stop calls; destroy leaves it unchanged.
     */
    private boolean discovering;

    public P2pSsdpDiscoverManager(Context context) {
        ssdpManager = new SsdpDiscoverManager(context);
        p2pManager = new P2pDiscoverManager(context);
    }

    @Override
    public boolean isDiscovering() {
        return discovering;
    }

    @Override
    public boolean isConnected() {
        return p2pManager.isConnected();
    }

    @Override
    public void connect(String deviceAddress, ConnectCallback callback) {
        p2pManager.connect(deviceAddress, callback);
    }

    @Override
    public void setCallback(DiscoverListener callback) {
        ssdpManager.setCallback(callback);
        p2pManager.setCallback(callback);
    }

    @Override
    public void disconnect() {
        p2pManager.disconnect();
    }

    @Override
    public void startDiscover() {
        ssdpManager.startDiscover();
        p2pManager.startDiscover();
        discovering = true;
    }

    @Override
    public void destroy() {
        ssdpManager.destroy();
        p2pManager.destroy();
    }

    @Override
    public void stopDiscover() {
        ssdpManager.stopDiscover();
        p2pManager.stopDiscover();
        discovering = false;
    }
}
