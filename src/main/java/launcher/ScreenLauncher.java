/*
 * Opens app screens through ARouter paths: the main screen, or the device list.
 */
package launcher;

import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;

public final class ScreenLauncher {
    private ScreenLauncher() {
    }

    /**
     * Brings the app's main screen forward, reusing it when it is already running.
     */
    public static void launch() {
        // NEW_TASK allows a start from a context that is not an Activity; REORDER_TO_FRONT raises
        // an existing instance instead of stacking another.
        ARouter.getInstance().build("/main/MainActivity")
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                .navigation();
    }

    public static void openDeviceList() {
        ARouter.getInstance().build("/activity/DeviceListActivity").navigation();
    }
}
