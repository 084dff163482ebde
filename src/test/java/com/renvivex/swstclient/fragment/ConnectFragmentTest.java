/*
 * Runs ConnectFragment inside a bare FragmentActivity against a loopback Receiver discovered
 * through SSDP. Host takes MainActivity's place as the connect listener and server callback,
 * turning callbacks into strings on a queue. Tests read those strings in order with nextCall,
 * while a timed poll keeps the main looper running. The cases cover connecting by tapping a listed
 * receiver, the PIN dialog for a protected receiver, and reporting a lost receiver and then
 * reconnecting once it returns on the same port.
 */
package com.renvivex.swstclient.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.renvivex.swstclient.view.DiscoverViewTest.publish;
import static com.renvivex.swstclient.view.DiscoverViewTest.useLoopbackWifi;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.renvivex.libdiscovery.ssdp.SsdpServer;
import com.renvivex.swstclient.AppConfig;
import com.renvivex.swstclient.R;
import com.renvivex.swstclient.controller.ServerController;
import com.renvivex.swstclient.discover.data.ConnectHistoryStore;
import com.renvivex.swstclient.discover.data.DeviceRecord;
import com.renvivex.swstclient.logic.ConnectServerLogic;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;
import com.renvivex.swstclient.module.base.util.HashUtils;
import com.renvivex.swstclient.module.res.view.pinview.PinView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import app.AppHolder;
import io.reactivex.disposables.Disposable;
import receiver.Receiver;

@RunWith(RobolectricTestRunner.class)
public class ConnectFragmentTest {
    /**
     * Callbacks are recorded as strings in arrival order, either connected or disconnected with
     * the reason; nextCall removes the oldest.
     */
    private final LinkedBlockingQueue<String> calls = new LinkedBlockingQueue<>();
    private final List<SsdpServer> published = new ArrayList<>();
    /**
     * Grant events seen on the EventBus; the first test reads the object of the first one.
     */
    private final List<ActionEvent> events = new ArrayList<>();
    private Receiver receiver;
    private int port;
    private ConnectServerLogic logic;
    private ConnectFragment fragment;
    private ActivityController<FragmentActivity> controller;
    private Disposable subscription;
    /**
     * Becomes true when a transition ends with visible false, and false on a server disconnect;
     * the reconnect test expects it true again afterwards.
     */
    private boolean menuVisible;

    /** Stands where MainActivity stands: marks the connection as MainActivity.onConnected does. */
    private class Host implements ConnectFragment.OnConnectListener, ServerController.Callback {
        public void onConnected(boolean isDelay) {
            AppConfig.getInstance().setConnected(true);
            calls.add("connected");
        }

        public void onDisconnect() {
        }

        public void onConnectStateChanged(boolean connectVisible) {
        }

        public void onTransitionStart(boolean visible) {
        }

        public void onTransitionEnd(boolean visible) {
            menuVisible = !visible;
        }

        /**
         * Clears the connected flag, hides the menu and closes the shared connection before
         * recording the reason.
         */
        public void onServerDisconnect(String info) {
            AppConfig.getInstance().setConnected(false);
            menuVisible = false;
            AppHolder.getInstance().getConnection().close();
            calls.add("disconnected: " + info);
        }
    }

    @Before
    public void setUp() throws Exception {
        receiver = new Receiver("Room 1");
        port = ((InetSocketAddress) receiver.start(0).localAddress()).getPort();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        useLoopbackWifi(activity);
        // The subscription is made before the logic is created, so no grant event from this test
        // is missed.
        subscription = EventBus.observable(ActionEvent.class, "ConnectServerLogic.action_server_grant").subscribe(events::add);
        logic = new ConnectServerLogic();
        Host host = new Host();
        fragment = ConnectFragment.newInstance();
        fragment.setOnConnectListener(host);
        fragment.setServerCallback(host);
        // The fragment is added only after its listener and callback are set, and the looper is
        // idled so its view exists before a test looks for rows.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "connect").commit();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Undoes setUp: publishers, activity, event subscription, logic observer, shared
        // connection, receiver, and finally the shared AppConfig state.
        published.forEach(SsdpServer::stop);
        controller.destroy();
        subscription.dispose();
        logic.removeObserver();
        AppHolder.getInstance().getConnection().close();
        receiver.stop();
        AppConfig.getInstance().onDisconnected();
    }

    /** Each test advertises its own name and id: a stopped server may answer searches for a second more. */
    private void advertise(String name, String id, String pin) {
        Map<String, String> attrs = new HashMap<>();
        attrs.put("pv", "71");
        if (pin != null) {
            // For a protected receiver the advert does not carry the PIN itself, only the 16
            // characters at indices 8 to 23 of its HashUtils hash.
            attrs.put("ps", HashUtils.hash(pin).substring(8, 24));
        }
        published.add(publish(fragment.getContext(), name, id, port, attrs));
    }

    /**
     * Polls every 100 ms for at most seconds*10 rounds while idling the main looper; it returns
     * nothing, so callers check the outcome themselves.
     */
    private static void waitUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String nextCall(int seconds) throws InterruptedException {
        waitUntil(() -> !calls.isEmpty(), seconds);
        // poll returns null if nothing arrived in time, which lets the PIN test assert that no
        // connect happened.
        return calls.poll();
    }

    /**
     * Scans the discovery list for a row whose name text matches, keeping the last match in a
     * one-element array the lambda can write; fails if none appears within ten seconds.
     */
    private View row(String name) throws InterruptedException {
        ViewGroup list = fragment.getView().findViewById(R.id.discover_device_list);
        View[] found = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.device_item_name);
                if (name.contentEquals(text.getText())) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        }, 10);
        assertNotNull(name + " listed", found[0]);
        return found[0];
    }

    @Test
    public void tappingAListedReceiverConnectsAndRemembersIt() throws Exception {
        advertise("Room 1", "dev-1", null);
        row("Room 1").performClick();

        assertEquals("connected", nextCall(10));
        // The first grant event must carry TRUE once the receiver accepts the connection.
        assertEquals(Boolean.TRUE, events.get(0).getObj());
        DeviceRecord[] saved = new DeviceRecord[1];
        // loadRecords hands over the stored list; its first record must be the receiver just
        // joined.
        ConnectHistoryStore.getInstance().loadRecords(list -> saved[0] = list.get(0));
        assertEquals("Room 1", saved[0].name);
        assertEquals(Receiver.RECEIVER_TYPE, AppConfig.getInstance().getReceiverType());
    }

    @Test
    public void aProtectedReceiverConnectsOnlyWithItsPin() throws Exception {
        advertise("Room 2", "dev-2", "1234");
        row("Room 2").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        PinView pin = dialog.findViewById(R.id.pin_code_view);

        // 0000 does not match the advertised hash, so the dialog stays open, shows the tip, and no
        // connect call arrives within two seconds.
        pin.setText("0000");
        dialog.findViewById(R.id.custom_dialog_positive).performClick();
        assertTrue("a wrong PIN keeps the dialog", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.pin_code_tips).getVisibility());
        assertNull(nextCall(2));

        pin.setText("1234");
        // The correct PIN is submitted with the Enter key instead of the button; this must also
        // connect and keep the password in AppConfig.
        pin.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("connected", nextCall(10));
        assertEquals("1234", AppConfig.getInstance().getConnectPassword());
    }

    @Test
    public void aReceiverThatGoesAwayIsReportedAndReconnectedWhenBack() throws Exception {
        advertise("Room 3", "dev-3", null);
        row("Room 3").performClick();
        assertEquals("connected", nextCall(10));

        // Stopping the receiver must produce the disconnect message; a new Receiver on the same
        // port must then be reconnected within a longer wait, and the menu must show again.
        receiver.stop();
        assertEquals("disconnected: The receiver disconnected.", nextCall(10));
        receiver = new Receiver("Room 1");
        receiver.start(port);
        assertEquals("connected", nextCall(15));
        assertTrue("the menu is shown again", menuVisible);
    }
}
