/*
 * Tests SDKSystemHelper against the PlatformService bound through OpenSDK. It covers shell
 * commands, device settings, upgrades, power tasks, installs and screen capture.
 * bindPlatformService registers the service under OpenSDK's action in Robolectric's package
 * manager and hands back the binder from onBind. It then connects OpenSDK and idles the main
 * looper until the ConnectionListener reports the connection. Every test binds again in setUp
 * because OpenSDK is a singleton and one test disconnects it.
 */
package com.renvivex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.renvivex.sdk.internal.command.lock.CmdGetNormalLock;
import com.renvivex.sdk.internal.command.lock.NormalLockType;
import com.renvivex.sdk.internal.model.SDKResponse;
import com.renvivex.sdk.model.SDKPowerControlTask;
import com.renvivex.sdk.model.SDKShellResult;
import com.renvivex.sdk.model.SDKUpgradeResult;
import com.renvivex.sdk.platform.PlatformService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import sdk.ConnectionListener;

@RunWith(RobolectricTestRunner.class)
public class SDKSystemHelperTest {
    private final SDKSystemHelper helper = SDKSystemHelper.INSTANCE;

    /**
     * Installs the platform service (the stand-in) as the panel has it, for its action, and binds it through OpenSDK.
     */
    static void bindPlatformService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, PlatformService.class);
        // The service entry and its intent filter let OpenSDK find the service by action;
        // bindService then gets the binder returned by onBind(null).
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(OpenSDK.ACTION_PLATFORM_SERVICE));
        shadowOf(app).setComponentNameAndServiceForBindService(component, Robolectric.setupService(PlatformService.class).onBind(null));
        AtomicBoolean connected = new AtomicBoolean();
        OpenSDK.getInstance().connect(app, new ConnectionListener() {
            @Override
            public void onConnected() {
                connected.set(true);
            }

            @Override
            public void onDisconnected() {
                connected.set(false);
            }
        });
        // Idling runs the posted connection callback before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The listener and isConnected must both report the connection.
        assertTrue(connected.get() && OpenSDK.getInstance().isConnected());
    }

    @Before
    public void setUp() throws Exception {
        bindPlatformService();
    }

    @Test
    public void shellCommandRunsOnThePlatform() {
        // The result holds the shell's exit code, 3 here, and its output with the trailing
        // newline.
        SDKShellResult result = helper.executeShell("echo panel; exit 3");
        assertEquals(3, result.getResult());
        assertEquals("panel\n", result.getMessage());
        // getProperty returns the command output as is, newline included.
        assertEquals("user\n", helper.getProperty("echo user"));
    }

    @Test
    public void withNoServiceBoundACommandFails() {
        OpenSDK.getInstance().disconnect();
        assertFalse(OpenSDK.getInstance().isConnected());
        // After disconnect, a command returns status FAILED rather than throwing.
        SDKResponse response = OpenSDK.getInstance().sendCommand(new CmdGetNormalLock(NormalLockType.USB_LOCK));
        assertEquals(SDKResponse.Status.FAILED, response.getStatus());
    }

    @Test
    public void deviceSettingsRoundTrip() {
        helper.setDeviceName("Hall A");
        helper.setBuildNumber("SN-42");
        helper.setStandbyMode(30);
        helper.setAutoUpdate(true);
        helper.setLanguage("1");
        helper.setLanguage("9");
        assertEquals("Hall A", helper.getDeviceName());
        assertEquals("SN-42", helper.getBuildNumber());
        assertEquals(30, helper.getStandbyMode());
        assertTrue(helper.isAutoUpdate());
        assertEquals(1, helper.getSleepTimeout());
        // setAdbEnabled reports success, and the new value reads back.
        assertTrue(helper.setAdbEnabled(true));
        assertTrue(helper.isAdbEnabled());
    }

    @Test
    public void upgradesPowerTasksAndInstalls() throws Exception {
        // A one-byte file gives the upgrade and install calls a path that exists.
        File apk = File.createTempFile("update", ".apk");
        Files.write(apk.toPath(), new byte[]{1});
        // Capacity 2 fits the two upgrade results; a third add would throw IllegalStateException.
        BlockingQueue<SDKUpgradeResult> results = new ArrayBlockingQueue<>(2);
        helper.upgradeSystemFromFile(apk.getPath(), results::add);
        helper.upgradeMcu(results::add);
        // The results arrive in order: the system upgrade from the existing file succeeds and the
        // MCU upgrade fails.
        assertEquals(SDKUpgradeResult.SUCCESS, results.poll(5, TimeUnit.SECONDS));
        assertEquals(SDKUpgradeResult.FAILED, results.poll(5, TimeUnit.SECONDS));

        // Cleared first so the id list holds only the task added here.
        helper.clearPowerControlTasks();
        int id = helper.addPowerControlTask(new SDKPowerControlTask());
        assertArrayEquals(new int[]{id}, helper.getPowerControlTaskIds());
        assertNotNull(helper.getPowerControlTask(id));
        assertTrue(helper.updatePowerControlTask(id, new SDKPowerControlTask()));
        // After setAutoSleepTime with this id, the task is gone: the lookup returns null and an
        // update fails.
        assertTrue(helper.setAutoSleepTime(id));
        assertNull(helper.getPowerControlTask(id));
        assertFalse(helper.updatePowerControlTask(id, new SDKPowerControlTask()));

        // Installing needs an existing path, and a second uninstall of the same path fails.
        assertTrue(helper.installApp(apk.getPath()));
        assertFalse(helper.installApp(apk.getPath() + ".missing"));
        assertTrue(helper.uninstallApp(apk.getPath()));
        assertFalse(helper.uninstallApp(apk.getPath()));
    }

    @Test
    public void screenCaptureAndRecording() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // Capturing from an activity gives a bitmap of the decor view's size, while the
        // application context below gives null.
        Bitmap bitmap = helper.captureScreenExtended(activity, false, false);
        assertEquals(decor.getWidth(), bitmap.getWidth());
        assertEquals(decor.getHeight(), bitmap.getHeight());
        assertNull(helper.captureDefaultScreen(RuntimeEnvironment.getApplication()));
        helper.releaseCapture();
        // Once capture is released, reading the frame buffer answers -1.
        assertEquals(-1, helper.readFrameBuffer(new byte[16]));
    }
}
