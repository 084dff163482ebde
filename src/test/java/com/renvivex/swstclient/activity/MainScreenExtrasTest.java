/*
 * Covers MainActivity features that need a live receiver. Each test starts a loopback Receiver on
 * a free port, grants camera, location and notification permissions, reports NFC support and a
 * loopback Wi-Fi, then builds the activity and accepts its first-run dialogs. Connections come
 * from scanned QR text, an NFC intent carrying an encrypted tag URL, or a receiver found through
 * SSDP. Network work runs off the main thread, so waitUntil polls while pumping the main looper.
 * tearDown stops everything and marks the app disconnected so no state leaks into the next test.
 */
package com.renvivex.swstclient.activity;

import static com.renvivex.swstclient.view.DiscoverViewTest.publish;
import static com.renvivex.swstclient.view.DiscoverViewTest.useLoopbackWifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvivex.libdiscovery.ssdp.SsdpServer;
import com.renvivex.obvara.protocol.connect.BaseGranted;
import com.renvivex.obvara.protocol.connect.Function;
import com.renvivex.swstclient.AppConfig;
import com.renvivex.swstclient.ConnectedService;
import com.renvivex.swstclient.R;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.DeviceActionEvent;
import com.renvivex.swstclient.module.base.component.action.UpdateAction;
import com.renvivex.swstclient.module.device.activity.DeviceListActivity;
import com.renvivex.swstclient.module.settings.activity.SettingsActivity;
import com.renvivex.swstclient.util.PowerSaveManager;
import com.renvivex.swstclient.view.BadgeView;
import com.welrinor.nfclib.NfcApi;
import com.welrinor.nfclib.bean.NfcBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.AppHolder;
import receiver.Receiver;

@RunWith(RobolectricTestRunner.class)
public class MainScreenExtrasTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Receiver receiver;
    private int port;
    /**
     * Set only by the QR test; tearDown stops it when present.
     */
    private SsdpServer published;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // ARouter is initialised once per JVM: point it at this test's application.
        ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "mContext",
                RuntimeEnvironment.getApplication());
        receiver = new Receiver("Room 1");
        // Port 0 lets the system pick a free port; the bound port is read back so tags and SSDP
        // adverts can point at it.
        port = ((InetSocketAddress) receiver.start(0).localAddress()).getPort();
        // The static alreadyShowedGuideTip flag outlives a single test, so it is cleared by
        // reflection before each one; the power-save test depends on the prompt appearing after
        // connecting.
        Field shown = PowerSaveManager.class.getDeclaredField("alreadyShowedGuideTip");
        shown.setAccessible(true);
        shown.setBoolean(null, false);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        useLoopbackWifi(app);
        ShadowDialog.reset();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Accepts up to three queued first-run dialogs while one is still showing; the cap ends
        // the loop even if a dialog keeps reappearing.
        for (int i = 0; i < 3 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive));
        }
        // Resetting here means later getLatestDialog calls see only dialogs the test itself
        // triggers.
        ShadowDialog.reset();
    }

    @After
    public void tearDown() {
        if (published != null) {
            published.stop();
        }
        // The activity is destroyed first, then the connection held by AppHolder is closed and the
        // receiver stopped; onDisconnected resets the AppConfig singleton that every test shares.
        controller.pause().stop().destroy();
        AppHolder.getInstance().getConnection().close();
        receiver.stop();
        AppConfig.getInstance().onDisconnected();
    }

    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 100 ms for at most seconds*10 rounds, idling the main looper each round so
     * posted callbacks run; seconds 10 gives at most 100 sleeps, about ten seconds. The condition
     * is read once more for the return value, so callers can assert either outcome.
     */
    private static boolean waitUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** Reads a tag (as NfcApi writes it) pointing at the receiver, through MainActivity's new intent. */
    private void connectByNfc(String ssid) throws Exception {
        // The URL is built with NfcApi's own encryption, so the activity decodes it like a real
        // tag; it carries the SSID, a password, the loopback host and the receiver's port.
        String url = NfcApi.getScreenNfc().config("https://cast.example/nfc", app.getPackageName(), null)
                .getEncryptUrl(new NfcBean(ssid, "pw", "127.0.0.1", port));
        NdefMessage message = new NdefMessage(NdefRecord.createUri(url));
        // These extras fill the tag's single technology entry with a maximum length, a card state
        // and the message, so the NDEF data can be read back from the tag.
        Bundle extras = new Bundle();
        extras.putInt("ndefmaxlength", 512);
        extras.putInt("ndefcardstate", 1);
        extras.putParcelable("ndefmsg", message);
        // A dynamic proxy implements the hidden INfcTag interface and answers every call with
        // false, 0 or null depending on the return type, so calls through the tag's service do not
        // fail.
        Object service = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Class.forName("android.nfc.INfcTag")}, (p, m, a) ->
                        m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? (Object) 0 : null);
        Tag tag = null;
        // Tag's six-argument constructor is not public API, so it is found by parameter count; the
        // extras bundle pairs with the single technology code and the proxy goes last. If no
        // constructor matches, tag stays null.
        for (java.lang.reflect.Constructor<?> c : Tag.class.getConstructors()) {
            if (c.getParameterCount() == 6) {
                tag = (Tag) c.newInstance(new byte[]{4, 2}, new int[]{6}, new Bundle[]{extras}, 1, 0L, service);
            }
        }
        // newIntent delivers the NDEF discovery intent to the already running activity, the path a
        // tag read takes.
        controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message}));
    }

    private void connect() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Setting the current SSID equal to the SSID in the tag, with a network id, is the case
        // that is expected to connect.
        shadowOf(info).setSSID("Room-5G");
        shadowOf(info).setNetworkId(1);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        connectByNfc("Room-5G");
        // Connecting finishes on other threads, so the flag is polled for up to ten seconds.
        assertTrue("connected", waitUntil(() -> AppConfig.getInstance().isConnected(), 10));
    }

    @Test
    public void scannedQrCodeConnectsWithItsPinAndTextWithoutOneIsRefused() throws Exception {
        // These attributes are published with the SSDP advert; the pin value is what the second
        // scanned text must carry.
        Map<String, String> attrs = new HashMap<>();
        attrs.put("pv", "71");
        attrs.put("pin", "246810");
        published = publish(app, "Room 1", "dev-qr", port, attrs);
        android.view.ViewGroup list = activity.findViewById(R.id.discover_device_list);
        // Waiting for a list row proves the advert was discovered before any scan result is
        // delivered.
        assertTrue("listed", waitUntil(() -> list.getChildCount() > 0, 10));
        tap(activity.findViewById(R.id.ic_top_bar_right));
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(QRCodeScannerActivity.class.getName(), scan.getComponent().getClassName());

        // Text without a pinCode parameter must not connect: after 300 ms of looper time, the
        // connected flag must stay false for two more seconds.
        shadowOf(activity).receiveResult(scan, 2, new Intent().putExtra("scanner_result", "https://cast.example/connect"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertFalse(waitUntil(() -> AppConfig.getInstance().isConnected(), 2));
        // The same text with a pinCode matching the published pin is expected to connect.
        shadowOf(activity).receiveResult(scan, 2, new Intent().putExtra("scanner_result", "https://cast.example/connect?pinCode=246810"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue("connected", waitUntil(() -> AppConfig.getInstance().isConnected(), 10));
    }

    @Test
    public void nfcTagConnectsToItsReceiverOrWarnsForEthernet() throws Exception {
        // A tag naming the SSID eth is the case that must raise a warning dialog and leave the app
        // disconnected.
        connectByNfc("eth");
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null, 5));
        assertFalse(AppConfig.getInstance().isConnected());
        ShadowDialog.getLatestDialog().dismiss();
        connect();
        // After the later successful connect, no shown dialog containing the hotspot content may
        // still be open.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("the earlier tag's warning stays closed", d.isShowing() && d.findViewById(R.id.id_hotspot_content) != null);
        }
    }

    @Test
    public void connectedNotificationTapBringsTheAppForward() throws Exception {
        connect();
        // Connecting must start ConnectedService; the service is then built from that same intent
        // so its foreground notification can be checked.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ConnectedService.class.getName(), started.getComponent().getClassName());
        ConnectedService service = Robolectric.buildService(ConnectedService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.connected_notification),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent is unwrapped to the intent it would fire; running that
        // activity must bring MainActivity forward.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(NotificationProxyActivity.class, tap).setup();
        Intent front = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
    }

    @Test
    public void deviceIconOpensTheDeviceListAndItClearsThePendingBadge() throws Exception {
        connect();
        // A second device with one function of type 1 and state 17 is added directly to the device
        // manager, then the list change event is posted on the EventBus.
        BaseGranted other = new BaseGranted();
        other.setIdentity("tablet-1");
        other.setName("Tablet");
        Function screen = new Function();
        screen.setType(1);
        screen.setState(17);
        other.setFunctions(new Function[]{screen});
        AppHolder.getDeviceManager().updateDeviceList(other);
        EventBus.getInstance().post(new DeviceActionEvent<>("DeviceLogic.action_device_list_change"));
        shadowOf(Looper.getMainLooper()).idle();
        BadgeView badge = activity.findViewById(R.id.device_imageView);
        // The list change alone must badge the device icon.
        assertTrue(badge.isBadgeShown());

        tap(badge);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), started.getComponent().getClassName());
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = list.findViewById(R.id.device_list);
        // The list activity shows the added device by name, and opening it must clear the badge on
        // the main screen.
        assertEquals("Tablet", rows.getAdapter().getItem(0));
        assertFalse(badge.isBadgeShown());
    }

    @Test
    public void settingsIconCarriesTheUpdateHint() {
        BadgeView badge = activity.findViewById(R.id.ic_settings);
        // Posting the show action is enough to badge the settings icon; no update check is
        // involved.
        EventBus.getInstance().post(new UpdateAction("UpdateLogic.action_show_update_hint"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(badge.isBadgeShown());
        tap(badge);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // While the badge is showing, the settings intent carries key_show_hint set to true.
        assertTrue(started.getBooleanExtra("key_show_hint", false));
        EventBus.getInstance().post(new UpdateAction("UpdateLogic.action_dismiss_update_hint"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(badge.isBadgeShown());
    }

    @Test
    public void powerSavePromptAfterConnectingIsNotRepeatedOnceCancelled() throws Exception {
        connect();
        // Right after connecting, the newest dialog must be the power-save tip; this relies on the
        // flag cleared in setUp.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.power_save_tips_title),
                ((TextView) prompt.findViewById(R.id.custom_dialog_title)).getText().toString());
        tap(prompt.findViewById(R.id.custom_dialog_negative));
        ShadowDialog.reset();
        // Cancelling the tip must keep a later startPowerSaveIntent from showing it again; the
        // dialog list was reset, so any new dialog would be seen.
        PowerSaveManager.startPowerSaveIntent(activity);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unactivatedReceiverShowsTheTipThatOpensThePurchaseGuide() throws Exception {
        connect();
        View tip = activity.findViewById(R.id.unactivated_tip_view);
        // The tip becomes visible some time after the connection, so it is polled for; tapping it
        // must add the PurchaseGuideFragment.
        assertTrue(waitUntil(() -> tip.getVisibility() == View.VISIBLE, 5));
        tap(tip);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PurchaseGuideFragment"));
    }
}
