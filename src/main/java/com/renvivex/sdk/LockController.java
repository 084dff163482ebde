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
     * Shared instance. The class holds no state; every call becomes a single lock command.
     */
    public static final LockController instance = new LockController();

    @Override
    public void setScreenOn(boolean isScreenOn, boolean isLocked) {
        // Writes the USB_LOCK entry. isAirplaneMode reads it back. The setter's first flag is the
        // value and the second is the lock flag.
        OpenSDK.n().x(new CmdSetNormalLock(NormalLockType.USB_LOCK, isScreenOn, isLocked));
    }

    @Override
    public boolean isScreenOn() {
        // Reads the DEVICE_LOCK entry, which setTouchEnabled writes.
        return ResponseParser.getBoolean(OpenSDK.n().x(new CmdGetNormalLock(NormalLockType.DEVICE_LOCK)));
    }

    @Override
    public boolean isWifiEnabled() {
        // Reads the IR_LOCK entry, which setScreenLock writes.
        return ResponseParser.getBoolean(OpenSDK.n().x(new CmdGetSpecialLock(SpecialLockType.IR_LOCK)));
    }

    @Override
    public void setBluetoothEnabled(boolean isBtEnabled, boolean isLocked) {
        // Writes the POWER_LOCK entry, which isCharging reads back.
        OpenSDK.n().x(new CmdSetSpecialLock(SpecialLockType.POWER_LOCK, isBtEnabled, isLocked));
    }

    @Override
    public boolean isBluetoothEnabled() {
        // Reads the flag that setAirplaneMode writes.
        return ResponseParser.getBoolean(OpenSDK.n().x(new CmdIsChildLockLockable()));
    }

    @Override
    public boolean isMuted() {
        // Reads the MENU_LOCK entry, which setStandby writes.
        return ResponseParser.getBoolean(OpenSDK.n().x(new CmdGetSpecialLock(SpecialLockType.MENU_LOCK)));
    }

    @Override
    public void setMuted(boolean isMuted, boolean isLocked) {
        // Writes the BUTTON_LOCK entry, which isStandby reads back.
        OpenSDK.n().x(new CmdSetSpecialLock(SpecialLockType.BUTTON_LOCK, isMuted, isLocked));
    }

    @Override
    public boolean isKeyLocked() {
        // Reads the CHILD_LOCK entry, which setCharging writes.
        return ResponseParser.getBoolean(OpenSDK.n().x(new CmdGetNormalLock(NormalLockType.CHILD_LOCK)));
    }

    @Override
    public boolean isTouchEnabled() {
        return ResponseParser.getBoolean(OpenSDK.n().x(new CmdGetNormalLock(NormalLockType.KEY_PAD_LOCK)));
    }

    @Override
    public void setTouchEnabled(boolean isTouchEnabled, boolean isLocked) {
        OpenSDK.n().x(new CmdSetNormalLock(NormalLockType.DEVICE_LOCK, isTouchEnabled, isLocked));
    }

    @Override
    public void setKeyLocked(boolean isKeyLocked, boolean isLocked) {
        OpenSDK.n().x(new CmdSetNormalLock(NormalLockType.KEY_PAD_LOCK, isKeyLocked, isLocked));
    }

    @Override
    public void setAirplaneMode(boolean isEnabled) {
        OpenSDK.n().x(new CmdSetChildLockLockable(isEnabled));
    }

    @Override
    public boolean isAirplaneMode() {
        return ResponseParser.getBoolean(OpenSDK.n().x(new CmdGetNormalLock(NormalLockType.USB_LOCK)));
    }

    @Override
    public void setScreenLock(boolean isLocked, boolean isScreenLocked) {
        OpenSDK.n().x(new CmdSetSpecialLock(SpecialLockType.IR_LOCK, isLocked, isScreenLocked));
    }

    @Override
    public boolean isStandby() {
        return ResponseParser.getBoolean(OpenSDK.n().x(new CmdGetSpecialLock(SpecialLockType.BUTTON_LOCK)));
    }

    @Override
    public void setStandby(boolean isStandby, boolean isLocked) {
        OpenSDK.n().x(new CmdSetSpecialLock(SpecialLockType.MENU_LOCK, isStandby, isLocked));
    }

    @Override
    public boolean isCharging() {
        return ResponseParser.getBoolean(OpenSDK.n().x(new CmdGetSpecialLock(SpecialLockType.POWER_LOCK)));
    }

    @Override
    public void setCharging(boolean isCharging, boolean isLocked) {
        OpenSDK.n().x(new CmdSetNormalLock(NormalLockType.CHILD_LOCK, isCharging, isLocked));
    }
}
