/*
 * Declares network queries covering IP, MAC and host address, connection and Ethernet state, and
 * host reachability, plus restartNetwork.
 */
package sdk;

import com.renvivex.sdk.model.SDKBridgeState;
import com.renvivex.sdk.model.SDKNetworkInfo;

public interface NetworkController {
    String getIpAddress();

    boolean isNetworkConnected();

    SDKNetworkInfo getNetworkInfo();

    boolean isHostReachable(String host);

    boolean isEthernetConnected();

    String getMacAddress();

    void restartNetwork();

    SDKBridgeState getBridgeState();

    String getHostAddress();
}
