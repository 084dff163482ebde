/*
 * Service interface over the known DeviceItem list. It covers name and online lookups, adding or
 * removing entries, index-based lookup, removal and selection, grant requests for a device with an
 * auth method, a session id, and routing of protocol Messages.
 */
package com.renvivex.swstclient.module.base.api.device;

import com.renvivex.obvara.protocol.Message;
import com.renvivex.obvara.protocol.connect.BaseGranted;
import com.renvivex.obvara.protocol.connect.Function;
import com.renvivex.swstclient.module.base.serviceloader.IServiceInterface;

import java.util.List;

import device.DeviceItem;

public interface IDeviceManager extends IServiceInterface {

    List<DeviceItem> getDevices();

    String getDeviceName(DeviceItem deviceItem);

    boolean isDeviceOnline(DeviceItem deviceItem);

    String formatCode(int code, int appType, int majorVersion);

    boolean hasDevice();

    BaseGranted requestGrant(DeviceItem deviceItem, int authMethod, boolean interceptor);

    /**
     * Returns a boolean, so a caller can tell whether this call handled the message;
     * dispatchMessage returns nothing.
     */
    boolean handleMessage(Message msg);

    boolean updateDevice(DeviceItem deviceItem, boolean add);

    void clear();

    int getDeviceCount();

    int getIndex(int code, int appType);

    void removeDevice(int index);

    int getActiveCount();

    String getSessionId();

    void selectDevice(int index);

    void dispatchMessage(Message message);

    Function selectFunction(List<Function> functions);
}
