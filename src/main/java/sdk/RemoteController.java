/*
 * Declares getting, setting and resetting an SDKIIpRemoteState.
 */
package sdk;

import com.renvivex.sdk.model.SDKIIpRemoteState;

public interface RemoteController {
    void setRemoteState(SDKIIpRemoteState remoteState);

    SDKIIpRemoteState getRemoteState();

    void resetRemoteState();
}
