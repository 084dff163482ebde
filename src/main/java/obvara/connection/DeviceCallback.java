package obvara.connection;

public interface DeviceCallback {
    void setListener(RemoteMessageListener listener);
    void connect(String ip, int port);
    void disconnect();
}
