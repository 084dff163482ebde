package com.renvivex.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.renvivex.sdk.model.SDKPowerControlTask;
import com.renvivex.sdk.model.SDKShellResult;
import com.renvivex.sdk.model.SDKUpgradeResult;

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

@RunWith(RobolectricTestRunner.class)
public class SDKSystemHelperTest {
    private final SDKSystemHelper helper = SDKSystemHelper.INSTANCE;

    @Test
    public void shellCommandRunsOnThePlatform() {
        SDKShellResult result = helper.executeShell("echo panel; exit 3");
        assertEquals(3, result.getResult());
        assertEquals("panel\n", result.getMessage());
        assertEquals("user\n", helper.getProperty("echo user"));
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
        assertTrue(helper.setAdbEnabled(true));
        assertTrue(helper.isAdbEnabled());
    }

    @Test
    public void upgradesPowerTasksAndInstalls() throws Exception {
        File apk = File.createTempFile("update", ".apk");
        Files.write(apk.toPath(), new byte[]{1});
        BlockingQueue<SDKUpgradeResult> results = new ArrayBlockingQueue<>(2);
        helper.upgradeSystemFromFile(apk.getPath(), results::add);
        helper.upgradeMcu(results::add);
        assertEquals(SDKUpgradeResult.SUCCESS, results.poll(5, TimeUnit.SECONDS));
        assertEquals(SDKUpgradeResult.FAILED, results.poll(5, TimeUnit.SECONDS));

        helper.clearPowerControlTasks();
        int id = helper.addPowerControlTask(new SDKPowerControlTask());
        assertArrayEquals(new int[]{id}, helper.getPowerControlTaskIds());
        assertNotNull(helper.getPowerControlTask(id));
        assertTrue(helper.updatePowerControlTask(id, new SDKPowerControlTask()));
        assertTrue(helper.setAutoSleepTime(id));
        assertNull(helper.getPowerControlTask(id));
        assertFalse(helper.updatePowerControlTask(id, new SDKPowerControlTask()));

        assertTrue(helper.installApp(apk.getPath()));
        assertFalse(helper.installApp(apk.getPath() + ".missing"));
        assertTrue(helper.uninstallApp(apk.getPath()));
        assertFalse(helper.uninstallApp(apk.getPath()));
    }

    @Test
    public void screenCaptureAndRecording() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = helper.captureScreenExtended(activity, false, false);
        assertEquals(decor.getWidth(), bitmap.getWidth());
        assertEquals(decor.getHeight(), bitmap.getHeight());
        assertNull(helper.captureDefaultScreen(RuntimeEnvironment.getApplication()));
        helper.releaseCapture();
        assertEquals(-1, helper.readFrameBuffer(new byte[16]));
    }
}
