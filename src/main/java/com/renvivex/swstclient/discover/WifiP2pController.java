/*
 * Finds cast receivers over Wi-Fi Direct service discovery and connects to them. init must run
 * first. It gets the manager, opens a channel on the main looper and registers the broadcast
 * receiver and the TXT-record listener; startDiscovery, connect and release depend on all of
 * these. TXT records that reach onTxtRecord are stored in services by device address and reported
 * found. Each peer-list broadcast drops the entries whose device has gone and reports them lost.
 * connect keeps its listener until a connection broadcast brings a formed group, then hands over
 * the owner's address once.
 */
package com.renvivex.swstclient.discover;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;
import android.os.Looper;

import com.renvivex.log.loglib.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Wi-Fi Direct for the receivers that publish "_sspcast._tcp" as a DNS-SD service: their TXT
 * records (plus "mac", the P2P device address) are reported found, and lost when the peer leaves
 * the peer list. connect forms a group with a peer and reports the group owner's address.
 */
@SuppressLint("MissingPermission")
public class WifiP2pController {
    private static final String TAG = "WifiP2pController";
    /**
     * Matched as a substring of the full domain name, so any record whose name contains this type
     * is taken.
     */
    private static final String SERVICE_TYPE = "_sspcast._tcp";
    private final Context context;
    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    private P2pServiceListener serviceListener;
    private P2pConnectListener connectListener;
    /**
     * Mirrors the last connection broadcast; disconnect also clears it right after asking to
     * remove the group.
     */
    private boolean connected;
    /**
     * Maps each device address to the TXT record last reported for it, and tells the peer-list
     * check which entries to report lost.
     */
    private final Map<String, Map<String, String>> services = new HashMap<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // The reply from requestConnectionInfo comes on the channel's main looper; a
            // connection without a formed group leaves connectListener waiting.
            if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                connected = info != null && info.isConnected();
                if (connected) {
                    manager.requestConnectionInfo(channel, p2pInfo -> {
                        if (connectListener != null && p2pInfo != null && p2pInfo.groupFormed) {
                            connectListener.onConnected(p2pInfo.groupOwnerAddress == null ? null
                                    : p2pInfo.groupOwnerAddress.getHostAddress());
                            // Cleared so that a later connection broadcast for the same group does
                            // not report onConnected again.
                            connectListener = null;
                        }
                    });
                }
            } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(intent.getAction())) {
                manager.requestPeers(channel, peers -> {
                    Iterator<Map.Entry<String, Map<String, String>>> it = services.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Map<String, String>> e = it.next();
                        // A null list keeps every entry; an entry is dropped only when its address
                        // is absent from a delivered list, and removal goes through the iterator
                        // so the map can change while it is walked.
                        if (peers != null && peers.get(e.getKey()) == null) {
                            it.remove();
                            if (serviceListener != null) {
                                serviceListener.onServiceLost(e.getValue());
                            }
                        }
                    }
                });
            }
        }
    };

    public WifiP2pController(Context context) {
        this.context = context.getApplicationContext();
    }

    public void init(Context context) {
        manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        // Channel callbacks, including the TXT listener and the peer and connection-info replies,
        // run on the main looper.
        channel = manager.initialize(context, Looper.getMainLooper(), null);
        IntentFilter filter = new IntentFilter(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        this.context.registerReceiver(receiver, filter);
        // Only the TXT listener is set and plain service responses are ignored, so a receiver
        // counts as found only once its TXT record arrives.
        manager.setDnsSdResponseListeners(channel, null, this::onTxtRecord);
    }

    private void onTxtRecord(String fullDomainName, Map<String, String> txt, WifiP2pDevice device) {
        if (fullDomainName == null || !fullDomainName.contains(SERVICE_TYPE) || device == null) {
            return;
        }
        // Copied so the added keys never touch the framework's map; the listener gets this copy.
        Map<String, String> record = new HashMap<>(txt);
        // Values from the receiver's own TXT record win; the device's P2P address and name only
        // fill the gaps.
        if (!record.containsKey(ServiceInfoConverter.MAC_KEY)) {
            record.put(ServiceInfoConverter.MAC_KEY, device.deviceAddress);
        }
        if (!record.containsKey(ServiceInfoConverter.NAME_KEY)) {
            record.put(ServiceInfoConverter.NAME_KEY, device.deviceName);
        }
        // A repeated record for the same address replaces the old one and is reported found again.
        services.put(device.deviceAddress, record);
        if (serviceListener != null) {
            serviceListener.onServiceFound(record);
        }
    }

    public void setServiceListener(P2pServiceListener listener) {
        serviceListener = listener;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect(String deviceAddress, P2pConnectListener listener) {
        // Set before the request so the broadcast that may follow finds it; a second connect
        // replaces it.
        connectListener = listener;
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = deviceAddress;
        manager.connect(channel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                Logger.info(TAG, "connect requested: " + deviceAddress);
            }

            @Override
            public void onFailure(int reason) {
                // reason is the WifiP2pManager failure code, logged as a number.
                Logger.warn(TAG, "connect failed: " + reason);
                connectListener = null;
                listener.onConnectFailed();
            }
        });
    }

    public void disconnect() {
        connectListener = null;
        if (connected) {
            // Group removal is requested without waiting for its result.
            manager.removeGroup(channel, null);
            connected = false;
        }
    }

    public void startDiscovery() {
        p2p(() -> {
            // An empty DNS-SD request asks for every DNS-SD service; filtering by type happens in
            // onTxtRecord.
            manager.addServiceRequest(channel, WifiP2pDnsSdServiceRequest.newInstance(), null);
            manager.discoverServices(channel, null);
        });
    }

    public void stopDiscovery() {
        p2p(() -> {
            manager.clearServiceRequests(channel, null);
            manager.stopPeerDiscovery(channel, null);
        });
        // Cleared without calling onServiceLost, so the listener keeps whatever it was last told.
        services.clear();
    }

    /**
     * A device (or host) whose Wi-Fi Direct service refuses the request leaves the other
     * discovery sources running.
     */
    private static void p2p(Runnable request) {
        try {
            // NullPointerException is also a RuntimeException, so a call made before init is
            // logged here instead of thrown.
            request.run();
        } catch (RuntimeException e) {
            Logger.warn(TAG, "Wi-Fi Direct unavailable: " + e);
        }
    }

    public void release() {
        stopDiscovery();
        // The receiver is unregistered only after discovery stops; init is the only place that
        // registers it.
        context.unregisterReceiver(receiver);
    }

    public interface P2pServiceListener {
        void onServiceFound(Map<String, String> txtRecord);

        void onServiceLost(Map<String, String> txtRecord);
    }

    public interface P2pConnectListener {
        void onConnected(String groupOwnerIp);

        void onConnectFailed();
    }
}
