// Stand-in for WifiUtils (com.thanosfisherman.wifiutils): Wi-Fi state queries over WifiManager.
package com.thanosfisherman.wifiutils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class WifiUtils {
    private final WifiManager wifiManager;

    private WifiUtils(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiUtils withContext(Context context) {
        return new WifiUtils(context);
    }

    /** True when Wi-Fi is on and the current network's SSID is ssid. */
    public boolean isWifiConnected(String ssid) {
        if (ssid == null || wifiManager == null || !wifiManager.isWifiEnabled()) return false;
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getNetworkId() == -1 || info.getSSID() == null) return false;
        return ssid.equals(info.getSSID().replace("\"", ""));
    }
}
