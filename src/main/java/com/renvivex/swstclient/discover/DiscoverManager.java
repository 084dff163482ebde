/*
 * Discovery results go to the listener set through setCallback, as one ServiceInfo per found or
 * lost event. connect answers on its own ConnectCallback, either with the group owner's IP or with
 * a failure.
 */
package com.renvivex.swstclient.discover;

/**
 * One source (or a mix of sources) of discovered receivers; see DiscoverManagerFactory.
 */
public interface DiscoverManager {

    boolean isDiscovering();

    boolean isConnected();

    void connect(String deviceAddress, ConnectCallback callback);

    void setCallback(DiscoverListener callback);

    void disconnect();

    void startDiscover();

    void destroy();

    void stopDiscover();

    interface DiscoverListener {
        void onServiceFound(ServiceInfo serviceInfo);

        void onServiceLost(ServiceInfo serviceInfo);
    }

    interface ConnectCallback {
        void onConnected(String groupOwnerIp);

        void onConnectFailed();
    }
}
