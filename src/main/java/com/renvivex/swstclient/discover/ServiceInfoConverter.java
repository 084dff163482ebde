/*
 * Builds a ServiceInfo from each of three discovery sources: NSD service records, SSDP service
 * infos and Wi-Fi P2P TXT maps. Each result has its type set to its own source only, and its host
 * stored under that same type. The sources carry different fields. NSD attributes are bytes
 * decoded as UTF-8, and a missing value becomes an empty string. SSDP also supplies a pin. TXT
 * maps supply name and mac, have no password, and must contain a numeric port.
 */
package com.renvivex.swstclient.discover;

import android.net.nsd.NsdServiceInfo;

import com.renvivex.libdiscovery.ssdp.SsdpServiceInfo;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;

public final class ServiceInfoConverter {

    public static final String NAME_KEY = "name";
    public static final String MAC_KEY = "mac";
    private static final String HOST_KEY = "host";
    private static final String PORT_KEY = "port";
    private static final String ID_KEY = "id";
    private static final String PROTOCOL_VERSION_KEY = "pv";
    private static final String DEVICE_VERSION_KEY = "dv";
    private static final String PASSWORD_KEY = "ps";
    private static final String PIN_KEY = "pin";

    private ServiceInfoConverter() {
    }

    public static ServiceInfo fromNsdServiceInfo(NsdServiceInfo nsdServiceInfo) {
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.setServiceName(nsdServiceInfo.getServiceName());
        serviceInfo.setHost(ServiceInfo.TYPE_NSD,
                nsdServiceInfo.getHost() != null ? nsdServiceInfo.getHost().getHostAddress() : "");
        serviceInfo.setPort(nsdServiceInfo.getPort());
        // A missing id becomes an empty string. All NSD services without an id therefore compare
        // equal to each other.
        serviceInfo.setId(decodeBytes(nsdServiceInfo.getAttributes().get(ID_KEY)));
        serviceInfo.setProtocolVersion(decodeBytes(nsdServiceInfo.getAttributes().get(PROTOCOL_VERSION_KEY)));
        serviceInfo.setDeviceVersion(decodeBytes(nsdServiceInfo.getAttributes().get(DEVICE_VERSION_KEY)));
        serviceInfo.setPassword(decodeBytes(nsdServiceInfo.getAttributes().get(PASSWORD_KEY)));
        serviceInfo.setType(ServiceInfo.TYPE_NSD);
        return serviceInfo;
    }

    public static ServiceInfo fromSsdpInfo(SsdpServiceInfo ssdpInfo) {
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.setServiceName(ssdpInfo.getServiceName());
        serviceInfo.setHost(ServiceInfo.TYPE_SSDP, ssdpInfo.getHost());
        serviceInfo.setPort(ssdpInfo.getPort());
        serviceInfo.setId(ssdpInfo.getId());
        serviceInfo.setProtocolVersion(ssdpInfo.getAttributes().get(PROTOCOL_VERSION_KEY));
        serviceInfo.setDeviceVersion(ssdpInfo.getAttributes().get(DEVICE_VERSION_KEY));
        serviceInfo.setPassword(ssdpInfo.getAttributes().get(PASSWORD_KEY));
        // Only the SSDP path sets a pin; the other two leave it null.
        serviceInfo.setPin(ssdpInfo.getAttributes().get(PIN_KEY));
        serviceInfo.setType(ServiceInfo.TYPE_SSDP);
        return serviceInfo;
    }

    public static ServiceInfo fromTxtRecord(Map<String, String> txtRecord) {
        ServiceInfo serviceInfo = new ServiceInfo();
        serviceInfo.setServiceName(txtRecord.get(NAME_KEY));
        serviceInfo.setDeviceAddress(txtRecord.get(MAC_KEY));
        serviceInfo.setHost(ServiceInfo.TYPE_P2P, txtRecord.get(HOST_KEY));
        // A missing port throws NullPointerException and a non-numeric one throws
        // NumberFormatException. For example, "8080" gives 8080. P2pDiscoverManager catches both
        // exceptions.
        serviceInfo.setPort(Integer.parseInt(Objects.requireNonNull(txtRecord.get(PORT_KEY))));
        // Stays null when the record has no id key, unlike the NSD path, which gives an empty
        // string.
        serviceInfo.setId(txtRecord.get(ID_KEY));
        serviceInfo.setProtocolVersion(txtRecord.get(PROTOCOL_VERSION_KEY));
        serviceInfo.setDeviceVersion(txtRecord.get(DEVICE_VERSION_KEY));
        serviceInfo.setType(ServiceInfo.TYPE_P2P);
        return serviceInfo;
    }

    private static String decodeBytes(byte[] bytes) {
        return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : "";
    }
}
