package com.renvivex.swstclient.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.libdiscovery.ssdp.SsdpServer;
import com.renvivex.swstclient.R;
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

    public static SsdpServer publish(Context context, String name, String id, int port, Map<String, String> attrs) {
        SsdpServer server = new SsdpServer(context, "127.0.0.1");
        server.configService("_sspcast._tcp", name, id, port, attrs);
        server.start();
        return server;
    }

    static List<String> listedNames(ViewGroup list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.device_item_name)).getText().toString());
        }
        return names;
    }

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
        DeviceRecord record = new DeviceRecord();
        record.uuid = "dev-b";
        record.name = "Room B";
        record.time = System.currentTimeMillis();
        ConnectHistoryStore.getInstance().saveRecord(record);
        Map<String, String> attrs = new HashMap<>();
        attrs.put("pv", "71");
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

        roomC.stop();
        waitFor(list, 2);
        assertEquals(List.of("Room B", "Room A"), listedNames(list));
        roomA.stop();
        roomB.stop();
        view.clearDiscovered();
    }
}
