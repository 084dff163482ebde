/*
 * Drives MainActivity through its first-run dialogs: the privacy consent, the user experience plan
 * and the location notice. Each is a custom dialog identified by its title and answered through
 * its positive or negative button. Further tests check three things: the agreement persists across
 * a restart, a non-root instance leaves the shared server state alone when destroyed, and a wake
 * lock taken when the activity stops while connected is released on destroy.
 */
package com.renvivex.swstclient.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import com.renvivex.swstclient.AppConfig;
import com.renvivex.swstclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import app.AppHolder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Clears dialogs left from earlier tests, so a later getLatestDialog can only return one this
     * activity showed.
     */
    private static ActivityController<MainActivity> start() {
        ShadowDialog.reset();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static Dialog dialog(int titleRes) {
        // Dialogs are posted to the main looper, so it is idled before looking; the helper then
        // fails the test unless the newest dialog is showing and carries the expected title.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals(dialog.getContext().getString(titleRes),
                ((TextView) dialog.findViewById(R.id.custom_dialog_title)).getText().toString());
        return dialog;
    }

    private static void tap(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        // Idling after the click lets the next dialog or the finish request be processed before
        // the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rejectingTheConsentFinishes() {
        MainActivity activity = start().get();
        tap(dialog(R.string.user_experience_plan_privacy_policy_title), R.id.custom_dialog_negative);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeingIsRememberedAndAsksForLocation() {
        ActivityController<MainActivity> first = start();
        tap(dialog(R.string.user_experience_plan_privacy_policy_title), R.id.custom_dialog_positive);
        tap(dialog(R.string.user_experience_plan_title), R.id.custom_dialog_positive);
        tap(dialog(R.string.location_notice_title), R.id.custom_dialog_positive);
        // After all three dialogs are accepted, the activity requests fine location, coarse
        // location and nearby Wi-Fi devices in exactly this order.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES},
                shadowOf(first.get()).getLastRequestedPermission().requestedPermissions);
        first.pause().stop().destroy();

        // A fresh activity started after the first was destroyed shows no dialog, which shows the
        // consent was stored outside the activity.
        MainActivity second = start().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(!second.isFinishing());
    }

    @Test
    public void aSecondInstanceClosesWithoutResettingTheServerState() {
        // State 2 counts as authorized, as the later assertion shows; creating and destroying a
        // non-root instance must keep it, and the test resets it so later tests do not inherit it.
        AppHolder.getServerState().setServerState(2);
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class);
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create().destroy();
        assertTrue(AppHolder.getServerState().isAuthorized());
        AppHolder.getServerState().reset();
    }

    @Test
    public void theWakeLockTakenInTheBackgroundIsReleasedOnDestroy() {
        ActivityController<MainActivity> main = start();
        // Marking the app connected before pause and stop is what leads the activity to take the
        // wake lock as it goes to the background.
        AppConfig.getInstance().setConnected(true);
        main.pause().stop();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        main.destroy();
        // The connected flag is cleared for later tests; the lock was already released by destroy.
        AppConfig.getInstance().setConnected(false);
        assertFalse(wakeLock.isHeld());
    }
}
