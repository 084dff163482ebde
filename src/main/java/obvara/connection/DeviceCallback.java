package obvara.connection;

public interface DeviceCallback {
    void addListener2(RemoteMessageListener loginListener);
    void registerDevice(String model, int port);
    void start();
}
