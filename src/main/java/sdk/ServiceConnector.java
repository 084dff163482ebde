/*
 * Declares init and connect with a Context, a ConnectionListener passed to connect or setListener,
 * and disconnect and isConnected.
 */
package sdk;

import android.content.Context;

public interface ServiceConnector {
    void init(Context context);

    void connect(Context context, ConnectionListener connectionListener);

    void setListener(ConnectionListener connectionListener);

    void disconnect();

    boolean isConnected();
}
