/*
 * getInstance and get return the same eagerly built instance. Each getter reads live state, so a
 * rename or a configuration change shows on the next call.
 */
package device;

import android.os.Build;

import com.renvivex.swstclient.module.base.util.PreferenceUtil;

import app.AppHolder;

/**
 * This phone as a device: its name (user-set under "device_name", else the model name), whether it
 * is a tablet, and whether the receiver lists other devices.
 */
public final class DeviceHolder {
    private static final DeviceHolder INSTANCE = new DeviceHolder();

    public static DeviceHolder getInstance() {
        return INSTANCE;
    }

    public static DeviceHolder get() {
        return INSTANCE;
    }

    public String getDeviceName() {
        return PreferenceUtil.getString("device_name", Build.MODEL);
    }

    public boolean isTablet() {
        // The cut is 600 dp: a smallest width of 411 dp gives false, and 800 dp gives true.
        return AppHolder.getInstance().getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean hasDevice() {
        return AppHolder.getDeviceManager().hasDevice();
    }
}
