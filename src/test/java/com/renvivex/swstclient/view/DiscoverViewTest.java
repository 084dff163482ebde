package com.renvivex.swstclient.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.libdiscovery.ssdp.SsdpServer;
import com.renvivex.swstclient.R;
import com.renvivex.swstclient.discover.DiscoverManager;
import com.renvivex.swstclient.discover.NsdDiscoverManager;
import com.renvivex.swstclient.discover.ServiceInfo;
import com.renvivex.swstclient.discover.SsdpDiscoverManager;
import com.renvivex.swstclient.discover.data.ConnectHistoryStore;
import com.renvivex.swstclient.discover.data.DeviceRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DiscoverViewTest {

    public static void useLoopbackWifi(Context context) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * Every server advertises the _sspcast._tcp type on 127.0.0.1. The caller owns the returned
     * server and must stop() it, as the tests do when they finish.
     */
    public static SsdpServer publish(Context context, String name, String id, int port, Map<String, String> attrs) {
        SsdpServer server = new SsdpServer(context, "127.0.0.1");
        server.configService("_sspcast._tcp", name, id, port, attrs);
        server.start();
        return server;
    }

    /**
     * Reads the device_item_name text of every row in order, so the result reflects the list's
     * sort as well as its contents.
     */
    static List<String> listedNames(ViewGroup list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.device_item_name)).getText().toString());
        }
        return names;
    }

    /**
     * Polls at most 100 times with 100 ms sleeps, about 10 s in all, draining the main looper each
     * time. On timeout it returns silently, leaving the next assertion to report the wrong count.
     */
    static void waitFor(ViewGroup list, int count) throws InterruptedException {
        for (int i = 0; i < 100 && list.getChildCount() != count; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void receiversOnTheNetworkAreListedConnectedOneFirst() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        useLoopbackWifi(activity);
        // Saving a connect record for dev-b marks Room B as a previously connected receiver. The
        // test expects it first in the list with its time row visible, and the never-connected A
        // and C after it.
        DeviceRecord record = new DeviceRecord();
        record.uuid = "dev-b";
        record.name = "Room B";
        record.time = System.currentTimeMillis();
        ConnectHistoryStore.getInstance().saveRecord(record);
        Map<String, String> attrs = new HashMap<>();
        attrs.put("pv", "71");
        // All three servers share port 11314 and the same attributes, and differ only in name and
        // id.
        SsdpServer roomA = publish(activity, "Room A", "dev-a", 11314, attrs);
        SsdpServer roomB = publish(activity, "Room B", "dev-b", 11314, attrs);
        SsdpServer roomC = publish(activity, "Room C", "dev-c", 11314, attrs);

        DiscoverView view = new DiscoverView(activity);
        activity.setContentView(view);
        view.startScan();
        ViewGroup list = view.findViewById(R.id.discover_device_list);
        waitFor(list, 3);
        assertEquals(List.of("Room B", "Room A", "Room C"), listedNames(list));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.device_item_time).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.discover_empty_view).getVisibility());

        // Stopping one server must remove only its row, and the remaining two keep their order.
        roomC.stop();
        waitFor(list, 2);
        assertEquals(List.of("Room B", "Room A"), listedNames(list));
        roomA.stop();
        roomB.stop();
        view.clearDiscovered();
    }

    @Test
    public void restartAndRepeatedStartsLeaveOneDiscoveryRunning() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        useLoopbackWifi(activity);
        // Restarted with no device selected, the former discovery is destroyed.
        DiscoverView view = new DiscoverView(activity);
        view.startScan();
        view.restart();
        // The application's shadow records every receiver registration, so counting those for the
        // P2P peers-changed action shows how many Wi-Fi P2P discoveries are live; exactly one must
        // remain after the scan and the restart.
        assertEquals(1, shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.intentFilter.hasAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)).count());
        view.clearDiscovered();
        view.release();

        // SSDP started twice before its start message ran: after the stop no client reports.
        List<String> found = new ArrayList<>();
        SsdpDiscoverManager ssdp = new SsdpDiscoverManager(activity);
        ssdp.setCallback(new DiscoverManager.DiscoverListener() {
            @Override
            public void onServiceLost(ServiceInfo serviceInfo) {
            }

            @Override
            public void onServiceFound(ServiceInfo serviceInfo) {
                found.add(serviceInfo.getServiceName());
            }
        });
        // idle() runs both queued starts together, and a single stopDiscover() afterwards must
        // still be enough.
        ssdp.startDiscover();
        ssdp.startDiscover();
        shadowOf(Looper.getMainLooper()).idle();
        ssdp.stopDiscover();
        // Room D is published only after the stop and is given 1.5 s of real time plus a looper
        // drain, so any search left running would have time to report it.
        SsdpServer roomD = publish(activity, "Room D", "dev-d", 11314, new HashMap<>());
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        roomD.stop();
        assertFalse(found.contains("Room D"));

        // NSD: a start that the system reports failed is tried again by the next start.
        NsdManager nsdManager = (NsdManager) activity.getSystemService(Context.NSD_SERVICE);
        NsdDiscoverManager nsd = new NsdDiscoverManager(activity);
        nsd.startDiscover();
        // The shadow NsdManager keeps the registered listeners per service type, and the first one
        // is the listener the manager passed when it started.
        NsdManager.DiscoveryListener listener = shadowOf(nsdManager).getDiscoveryListeners(NsdDiscoverManager.SERVICE_TYPE).get(0);
        // The system drops the listener of a failed start.
        nsdManager.stopServiceDiscovery(listener);
        // Because the listener is removed before the failure is reported, the manager's next start
        // has to register again rather than assume a discovery is running.
        listener.onStartDiscoveryFailed(NsdDiscoverManager.SERVICE_TYPE, NsdManager.FAILURE_INTERNAL_ERROR);
        nsd.startDiscover();
        // The same listener object comes back, registered exactly once, so the retried start
        // reuses the manager's listener.
        assertEquals(List.of(listener), shadowOf(nsdManager).getDiscoveryListeners(NsdDiscoverManager.SERVICE_TYPE));
        nsd.stopDiscover();
    }
}
