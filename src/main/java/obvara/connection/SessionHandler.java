package obvara.connection;

import transfer.TransferCallback;

public interface SessionHandler {

    boolean isActive();

    int getCount();

    void setListener(TransferCallback callback);

    void disconnect();
}
