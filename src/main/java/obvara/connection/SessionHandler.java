package obvara.connection;

import transfer.TransferCallback;

public interface SessionHandler {

    boolean connect();

    int getLocalPort();

    void setListener(TransferCallback callback);

    void disconnect();
}
