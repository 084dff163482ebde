/*
 * Process-wide store built from BaseGranted messages. parseGrant sets connectedDevice from the
 * receiver's answer, and updateDeviceList keeps one entry per identity. The window count that
 * callers set limits new windows. canReport and buildReportMessage then turn a chosen device into
 * a report to send back. clear drops the list, the grant and the count, but keeps maxScreen.
 */
package com.renvivex.swstclient.logic;

import com.renvivex.obvara.protocol.Message;
import com.renvivex.obvara.protocol.connect.BaseGranted;
import com.renvivex.obvara.protocol.connect.Function;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import device.DeviceItem;
import model.DeviceInfo;

/**
 * The receiver's client devices as BaseGranted reports describe them (identity, name, type,
 * protocol version, function states): the grant for this phone, the other devices it lists, its
 * window count and most windows. Function type 1 is the screen function; states: 16 empty slot,
 * 17 enabled, 19 / 20 disconnected (one / all).
 */
public final class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();
    /**
     * Copy-on-write lets readers iterate getDeviceList while reports replace entries; the list
     * itself is handed out, not a copy.
     */
    private final List<DeviceItem> devices = new CopyOnWriteArrayList<>();
    private DeviceInfo connectedDevice;
    private int windowCount;
    /**
     * Window limit until setMaxScreen changes it.
     */
    private int maxScreen = 6;

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    private static DeviceInfo toDevice(BaseGranted granted) {
        DeviceInfo device = new DeviceInfo();
        device.setIdentity(granted.getIdentity());
        device.setName(granted.getName());
        device.setType(granted.getType());
        device.setProtoVersion(granted.getProtoVersion());
        // Functions are appended in message order, which findFunction relies on for its fallback
        // to the first one.
        device.getFunctions().addAll(Arrays.asList(granted.getFunctions()));
        return device;
    }

    /**
     * The receiver's answer for this phone (1/112): granted when its screen function is enabled.
     */
    public Boolean parseGrant(Message msg) {
        DeviceInfo device = toDevice((BaseGranted) msg);
        Function function = findFunction(device.getFunctions());
        // Example: functions [type 2 state 17, type 1 state 16] pick the type 1 entry with state
        // 16, so there is no grant and connectedDevice becomes null.
        boolean granted = function != null && function.getState() == 17;
        connectedDevice = granted ? device : null;
        return granted;
    }

    /**
     * A device the receiver reports: replaces its earlier entry, or removes it once disconnected.
     */
    public void updateDeviceList(Message msg) {
        DeviceInfo device = toDevice((BaseGranted) msg);
        // Removed by identity first, so a device appears at most once.
        devices.removeIf(d -> Objects.equals(d.getIdentity(), device.getIdentity()));
        Function function = findFunction(device.getFunctions());
        // States 19 and above drop the device; a device without functions stays listed.
        if (function == null || function.getState() < 19) {
            devices.add(device);
        }
    }

    public List<DeviceItem> getDeviceList() {
        return devices;
    }

    public boolean hasDevice() {
        return !devices.isEmpty();
    }

    public DeviceInfo getConnectedDevice() {
        return connectedDevice;
    }

    public void setWindowCount(int windowCount) {
        this.windowCount = windowCount;
    }

    public int getMaxScreen() {
        return maxScreen;
    }

    public void setMaxScreen(int maxScreen) {
        this.maxScreen = maxScreen;
    }

    /**
     * The screen function (type 1), else the first one; null for none.
     */
    public Function findFunction(List<Function> functions) {
        for (Function function : functions) {
            if (function.getType() == 1) {
                return function;
            }
        }
        return functions.isEmpty() ? null : functions.get(0);
    }

    /**
     * A device's own state where it has one; otherwise 17 for a window the receiver shows and 16
     * for an empty slot.
     */
    public int resolveState(int state, int position) {
        // Example with windowCount 2: positions 0 and 1 give 17 and position 2 gives 16; a nonzero
        // state is returned unchanged.
        return state != 0 ? state : position < windowCount ? 17 : 16;
    }

    public boolean isConnectable(DeviceInfo device) {
        Function function = findFunction(device.getFunctions());
        // Membership uses the list's equals; the state rule is the same one updateDeviceList
        // keeps.
        return devices.contains(device) && (function == null || function.getState() < 19);
    }

    /**
     * Reports need this phone granted; an added window also needs a free one.
     */
    public boolean canReport(DeviceInfo device, boolean addition) {
        // Example: windowCount 6 with maxScreen 6 refuses an addition but still allows a report
        // into an existing slot.
        return device != null && connectedDevice != null && (!addition || windowCount < maxScreen);
    }

    /**
     * The report asking the receiver to show the device: in a new window (state 17) or in the
     * given slot.
     */
    public Message buildReportMessage(DeviceInfo device, int slot, boolean addition) {
        BaseGranted report = new BaseGranted();
        report.setIdentity(device.getIdentity());
        report.setName(device.getName());
        report.setType(device.getType());
        report.setProtoVersion(device.getProtoVersion());
        Function function = new Function();
        function.setType(1);
        // The state field carries either 17 for a new window or the slot number; slot 3 sends
        // state 3.
        function.setState(addition ? 17 : slot);
        report.setFunctions(new Function[]{function});
        return report;
    }

    public void clear() {
        devices.clear();
        connectedDevice = null;
        windowCount = 0;
    }
}
