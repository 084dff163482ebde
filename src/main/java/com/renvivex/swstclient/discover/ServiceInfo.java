/*
 * Holds one discovered device: name, id, port, versions, password, pin, P2P address and a host for
 * each discovery source. type is a bit set of TYPE_SSDP, TYPE_P2P and TYPE_NSD, and hostMap uses
 * the same constants as keys, so one object can carry hosts from several sources. The type bits
 * and the host map are changed by separate methods. getPrimaryHost connects them by reading the
 * host for the lowest set bit. Equality and hash depend only on id.
 */
package com.renvivex.swstclient.discover;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ServiceInfo {

    /**
     * Keyed by the single-bit TYPE_ constants, one host per source.
     */
    private final Map<Integer, String> hostMap = new HashMap<>();
    private int port;
    private String serviceName;
    private String id;
    private String protocolVersion;
    private String deviceVersion;
    private String password;
    /**
     * Bit set of TYPE_ flags; 0 means no source.
     */
    private int type;
    private String deviceAddress;
    private String pin;

    /**
     * Each constant is a distinct bit, so sources combine with OR: SSDP|P2P is 3.
     */
    public static final int TYPE_SSDP = 0x00000001;
    public static final int TYPE_P2P = 0x00000002;
    public static final int TYPE_NSD = 0x00000004;

    public void setHost(int type, String host) {
        hostMap.put(type, host);
    }

    public void addType(int type) {
        // OR keeps existing bits, so adding a type twice changes nothing.
        this.type |= type;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    /**
     * The host of the lowest source bit: with type 3 (SSDP|P2P) the SSDP host.
     */
    public String getPrimaryHost() {
        // type & -type isolates the lowest set bit: 6 & -6 is 2, which is P2P. With type 0 the key
        // is 0 and the result is null. The result is also null when no host was stored for that
        // bit.
        return hostMap.get(type & -type);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ServiceInfo that = (ServiceInfo) obj;
        // The id on this side must not be null. Two objects with the same id are equal whatever
        // their sources or hosts.
        return id.equals(that.id);
    }

    public String getHostByType(int type) {
        return hostMap.get(type);
    }

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public int hashCode() {
        // Consistent with equals. Objects.hash also accepts a null id.
        return Objects.hash(id);
    }

    public String getPin() {
        return pin;
    }

    public int getPort() {
        return port;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public String getServiceName() {
        return serviceName;
    }

    public int getType() {
        return type;
    }

    public boolean hasType(int type) {
        // True if any bit of the argument is set, so hasType(TYPE_SSDP | TYPE_P2P) holds for
        // either source.
        return (type & this.type) != 0;
    }

    public boolean isHostMapEmpty() {
        return hostMap.isEmpty();
    }

    public void removeHost(int type) {
        hostMap.remove(type);
    }

    public void removeType(int type) {
        // Clears only the given bits: 3 & ~1 is 2. The host map is left as is.
        this.type &= (~type);
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setId(String id) {
        this.id = id;
    }

    @NonNull
    @Override
    public String toString() {
        // Password and pin are masked so the string can be logged.
        return "ServiceInfo{" +
                "mHostMap='" + hostMap + '\'' +
                ", mPort=" + port +
                ", mServiceName='" + serviceName + '\'' +
                ", mId='" + id + '\'' +
                ", mProtocolVersion='" + protocolVersion + '\'' +
                ", mDeviceVersion='" + deviceVersion + '\'' +
                ", mPassword='" + mask(password) + '\'' +
                ", mType=" + type +
                ", mDeviceAddress='" + deviceAddress + '\'' +
                ", mPin='" + mask(pin) + '\'' +
                '}';
    }

    private static String mask(String value) {
        // Null and empty values pass through unchanged, so a log still shows whether a value was
        // present.
        return value == null || value.isEmpty() ? value : "***";
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setType(int type) {
        // Replaces the whole bit set, unlike addType, which merges.
        this.type = type;
    }
}
