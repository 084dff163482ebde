/*
 * Chooses the discovery backend: NSD when DeviceUtils.isChromeOs reports true or the Wi-Fi P2P
 * system service is missing, and combined Wi-Fi P2P and SSDP discovery otherwise.
 */
package com.renvivex.swstclient.discover;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;

import com.renvivex.swstclient.module.base.util.DeviceUtils;

public final class DiscoverManagerFactory {

    public static DiscoverManager create(Context context) {
        WifiP2pManager wifiP2pManager = (WifiP2pManager)context.getSystemService(Context.WIFI_P2P_SERVICE);
        if (DeviceUtils.isChromeOs(context) || wifiP2pManager == null) {
            return new NsdDiscoverManager(context);
        }
        return new P2pSsdpDiscoverManager(context);
    }
}
