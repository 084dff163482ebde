/*
 * Declares getters and setters for key lock, touch, USB, camera, HDMI, Wi-Fi, Bluetooth, Ethernet
 * and airplane mode. Every setter except setAirplaneMode takes a second boolean, persist,
 * alongside the new state.
 */
package sdk;

public interface DeviceStateController {
    void setKeyLocked(boolean locked, boolean persist);

    boolean isKeyLocked();

    boolean isTouchEnabled();

    void setTouchEnabled(boolean enabled, boolean persist);

    boolean isUsbEnabled();

    boolean isCameraEnabled();

    void setUsbEnabled(boolean enabled, boolean persist);

    boolean isHdmiEnabled();

    boolean isWifiEnabled();

    void setHdmiEnabled(boolean enabled, boolean persist);

    void setWifiEnabled(boolean enabled, boolean persist);

    void setAirplaneMode(boolean enabled);

    boolean isAirplaneMode();

    void setBluetoothEnabled(boolean enabled, boolean persist);

    boolean isBluetoothEnabled();

    void setEthernetEnabled(boolean enabled, boolean persist);

    boolean isEthernetEnabled();

    void setCameraEnabled(boolean enabled, boolean persist);
}
