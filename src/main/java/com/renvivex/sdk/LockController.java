/*
 * Maps the DeviceStateController switches onto two lock tables, normal locks chosen by
 * NormalLockType and special locks chosen by SpecialLockType. Each two-argument setter sends its
 * value and an isLocked flag together in one set-lock command. Its getter sends the get-lock
 * command for the same type and reads back only a boolean, so nothing in this class returns the
 * isLocked flag. Airplane mode differs: it uses the child-lock-lockable command pair, which
 * carries a single flag. No state is kept, so each getter queries the device again.
 */
package com.renvivex.sdk;

import com.renvivex.sdk.internal.command.lock.CmdGetNormalLock;
import com.renvivex.sdk.internal.command.lock.CmdGetSpecialLock;
import com.renvivex.sdk.internal.command.lock.CmdIsChildLockLockable;
import com.renvivex.sdk.internal.command.lock.CmdSetChildLockLockable;
import com.renvivex.sdk.internal.command.lock.CmdSetNormalLock;
import com.renvivex.sdk.internal.command.lock.CmdSetSpecialLock;
import com.renvivex.sdk.internal.command.lock.NormalLockType;
import com.renvivex.sdk.internal.command.lock.SpecialLockType;
import com.renvivex.sdk.util.ResponseParser;

import sdk.DeviceStateController;

/**
 * Lock manager
 */
public class LockController implements DeviceStateController {

    /**
     * Shared instance. The class holds no fields.
     */
    public static final LockController instance = new LockController();

    @Override
    public void setUsbEnabled(boolean isUsbEnabled, boolean isLocked) {
        // Writes the USB_LOCK entry. isUsbEnabled reads it back. The setter's first flag is the
        // value and the second is the lock flag.
        OpenSDK.getInstance().sendCommand(new CmdSetNormalLock(NormalLockType.USB_LOCK, isUsbEnabled, isLocked));
    }

    @Override
    public boolean isTouchEnabled() {
        // Reads DEVICE_LOCK, which setTouchEnabled writes.
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdGetNormalLock(NormalLockType.DEVICE_LOCK)));
    }

    @Override
    public boolean isWifiEnabled() {
        // Reads the IR_LOCK entry, which setWifiEnabled writes.
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdGetSpecialLock(SpecialLockType.IR_LOCK)));
    }

    @Override
    public void setBluetoothEnabled(boolean isBtEnabled, boolean isLocked) {
        // Writes the POWER_LOCK entry, which isBluetoothEnabled reads back.
        OpenSDK.getInstance().sendCommand(new CmdSetSpecialLock(SpecialLockType.POWER_LOCK, isBtEnabled, isLocked));
    }

    @Override
    public boolean isAirplaneMode() {
        // Pairs with setAirplaneMode. This is the only pair in the class without a lock flag.
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdIsChildLockLockable()));
    }

    @Override
    public boolean isHdmiEnabled() {
        // Reads the MENU_LOCK entry, which setHdmiEnabled writes.
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdGetSpecialLock(SpecialLockType.MENU_LOCK)));
    }

    @Override
    public void setEthernetEnabled(boolean isEthernetEnabled, boolean isLocked) {
        // Writes the BUTTON_LOCK entry, which isEthernetEnabled reads back.
        OpenSDK.getInstance().sendCommand(new CmdSetSpecialLock(SpecialLockType.BUTTON_LOCK, isEthernetEnabled, isLocked));
    }

    @Override
    public boolean isCameraEnabled() {
        // Reads the CHILD_LOCK entry, which setCameraEnabled writes.
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdGetNormalLock(NormalLockType.CHILD_LOCK)));
    }

    @Override
    public boolean isKeyLocked() {
        // Reads KEY_PAD_LOCK, which setKeyLocked writes. In that setter the first flag is the
        // value and the second is the lock flag.
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdGetNormalLock(NormalLockType.KEY_PAD_LOCK)));
    }

    @Override
    public void setTouchEnabled(boolean isTouchEnabled, boolean isLocked) {
        OpenSDK.getInstance().sendCommand(new CmdSetNormalLock(NormalLockType.DEVICE_LOCK, isTouchEnabled, isLocked));
    }

    @Override
    public void setKeyLocked(boolean isKeyLocked, boolean isLocked) {
        OpenSDK.getInstance().sendCommand(new CmdSetNormalLock(NormalLockType.KEY_PAD_LOCK, isKeyLocked, isLocked));
    }

    @Override
    public void setAirplaneMode(boolean isEnabled) {
        OpenSDK.getInstance().sendCommand(new CmdSetChildLockLockable(isEnabled));
    }

    @Override
    public boolean isUsbEnabled() {
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdGetNormalLock(NormalLockType.USB_LOCK)));
    }

    @Override
    public void setWifiEnabled(boolean isWifiEnabled, boolean isLocked) {
        OpenSDK.getInstance().sendCommand(new CmdSetSpecialLock(SpecialLockType.IR_LOCK, isWifiEnabled, isLocked));
    }

    @Override
    public boolean isEthernetEnabled() {
        // Reads BUTTON_LOCK, which setEthernetEnabled writes.
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdGetSpecialLock(SpecialLockType.BUTTON_LOCK)));
    }

    @Override
    public void setHdmiEnabled(boolean isHdmiEnabled, boolean isLocked) {
        OpenSDK.getInstance().sendCommand(new CmdSetSpecialLock(SpecialLockType.MENU_LOCK, isHdmiEnabled, isLocked));
    }

    @Override
    public boolean isBluetoothEnabled() {
        // Reads POWER_LOCK, which setBluetoothEnabled writes.
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdGetSpecialLock(SpecialLockType.POWER_LOCK)));
    }

    @Override
    public void setCameraEnabled(boolean isCameraEnabled, boolean isLocked) {
        OpenSDK.getInstance().sendCommand(new CmdSetNormalLock(NormalLockType.CHILD_LOCK, isCameraEnabled, isLocked));
    }
}
