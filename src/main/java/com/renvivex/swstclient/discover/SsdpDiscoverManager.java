package com.renvivex.swstclient.discover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.renvivex.libdiscovery.ssdp.NetworkUtils;
import com.renvivex.libdiscovery.ssdp.SsdpClient;
import com.renvivex.libdiscovery.ssdp.SsdpServiceInfo;
import com.renvivex.libdiscovery.ssdp.SsdpServiceListener;
import com.renvivex.log.loglib.Logger;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs SSDP discovery for "_sspcast._tcp" through an SsdpClient, which starts only once the device
 * has a local network address. startDiscover sends a start message to a main-looper Handler. The
 * handler looks up the local address and either creates the client or sends itself the message
 * again after RETRY_DELAY_MS, repeating until an address appears. Found and lost events from the
 * client are posted to the main thread, converted and passed to the callback. ssdpClient doubles
 * as the running flag: it is non-null from creation until stopDiscover, which also cancels any
 * start still pending.
 */
public class SsdpDiscoverManager implements DiscoverManager {
    private static final String TAG = "SSDPDiscoverManager";
    private SsdpClient ssdpClient;
    private DiscoverListener callback;
    private static final int MSG_START_DISCOVER = 1;
    /**
     * Delay between address checks while no local address is available.
     */
    private static final int RETRY_DELAY_MS = 5000;
    private Context appContext;
    private static final String SERVICE_TYPE = "_sspcast._tcp";
    private static final String SSDP_MULTICAST_ADDRESS = "239.255.255.250";
    private static final String MULTICAST_ADDRESS_ALT = "239.255.255.150";
    /**
     * The lint check for non-static Handler classes is silenced. This anonymous handler keeps a
     * reference to the manager while messages are queued.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @MainThread
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_START_DISCOVER) {
                // The address is read again on every attempt. Retries have no limit; only
                // stopDiscover or a new startDiscover removes the queued message.
                InetAddress address = NetworkUtils.getLocalAddress(appContext);
                if (address == null) {
                    Logger.warn(TAG, "Local address was null, retry again 5000ms later!");
                    sendEmptyMessageDelayed(MSG_START_DISCOVER, RETRY_DELAY_MS);
                } else {
                    startSsdpClient(address);
                }
            }
        }
    };

    private SsdpServiceListener ssdpListener = new SsdpServiceListener() {
        @Override
        public void onServiceFound(SsdpServiceInfo info) {
            // The client's events are moved to the main thread, where conversion and the callback
            // run.
            handler.post(() -> notifyFound(info));
        }

        @Override
        public void onServiceLost(SsdpServiceInfo info) {
            handler.post(() -> notifyLost(info));
        }

        private void notifyLost(SsdpServiceInfo info) {
            // The callback is read when the post runs, so after destroy the events are dropped.
            if (callback != null) {
                callback.onServiceLost(ServiceInfoConverter.fromSsdpInfo(info));
            }
        }

        private void notifyFound(SsdpServiceInfo info) {
            if (callback != null) {
                callback.onServiceFound(ServiceInfoConverter.fromSsdpInfo(info));
            }
        }
    };

    public SsdpDiscoverManager(Context context) {
        appContext = context;
    }

    @Override
    public boolean isDiscovering() {
        // Still false while the handler waits for an address, even though a start was requested.
        return ssdpClient != null;
    }

    @Override
    public void setCallback(DiscoverListener callback) {
        this.callback = callback;
    }

    @Override
    public void disconnect() {

    }

    @Override
    public void startDiscover() {
        Logger.info(TAG, "startDiscover");
        if (ssdpClient != null) {
            Logger.warn(TAG, "Already start, just return!");
            return;
        }
        // A start or retry still pending is replaced, so only one client gets started.
        handler.removeMessages(MSG_START_DISCOVER);
        handler.sendEmptyMessage(MSG_START_DISCOVER);
    }

    @Override
    public void destroy() {
        // Only drops the callback. The client keeps running and queued start messages remain.
        callback = null;
    }

    @Override
    public void stopDiscover() {
        Logger.info(TAG, "stopDiscover");
        // Cancelled before the null check, so a stop during an address retry still prevents the
        // later start.
        handler.removeMessages(MSG_START_DISCOVER);
        if (ssdpClient == null) {
            Logger.warn(TAG, "Already stop, just return!");
            return;
        }
        // The listener is cleared before stop, so the client holds no link to this manager
        // afterwards.
        ssdpClient.setListener(null);
        ssdpClient.stop();
        ssdpClient = null;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void connect(String deviceAddress, ConnectCallback callback) {

    }

    private void startSsdpClient(InetAddress localAddress) {
        Logger.info(TAG, "startDiscoverInner:" + localAddress.getHostAddress());
        List<String> addressList = new ArrayList<>();
        // The alternate address is listed first and the standard SSDP multicast address second,
        // and both are given to the client.
        addressList.add(MULTICAST_ADDRESS_ALT);
        addressList.add(SSDP_MULTICAST_ADDRESS);
        ssdpClient = new SsdpClient(appContext, localAddress.getHostAddress(), addressList);
        ssdpClient.setServiceType(SERVICE_TYPE);
        ssdpClient.setListener(ssdpListener);
        ssdpClient.start();
    }
}
