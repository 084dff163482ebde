/*
 * Drives the client's control-message handling under Robolectric by posting protocol messages on
 * the event bus and checking which ActionEvents come back out. Every test builds the same three
 * logic observers through registerLogics, and a field-level subscription records the last event
 * seen for each action name in a map the assertions read. One test feeds messages straight onto
 * the bus through receive, one connects to a local Receiver and waits for heartbeats, and one
 * points the connection at a bare ServerSocket to read the packet a button click produces.
 * tearDown unhooks the observers, drops the subscription and closes the connection so nothing
 * carries into the next test.
 */
package com.renvivex.swstclient.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.evrebex.libcongestioncontroller.NetworkChangeCallback;
import com.evrebex.libcongestioncontroller.model.TrafficInfo;
import com.renvivex.obvara.protocol.Message;
import com.renvivex.obvara.protocol.connect.ActiveState;
import com.renvivex.obvara.protocol.connect.ConnectResponse;
import com.renvivex.obvara.protocol.connect.FlexibleMessage;
import com.renvivex.obvara.protocol.connect.FullScreenMessage;
import com.renvivex.obvara.protocol.connect.LockModeChangeMessage;
import com.renvivex.obvara.protocol.connect.LockState;
import com.renvivex.obvara.protocol.connect.WindowCount;
import com.renvivex.obvara.protocol.flexible.ChromeOSEnv;
import com.renvivex.swstclient.AppConfig;
import com.renvivex.swstclient.R;
import com.renvivex.swstclient.controller.ServerController;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.LifecycleObserver;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;
import com.renvivex.swstclient.module.base.component.action.HeartbeatAction;
import com.talretec.libshareprotocol.proto.ShareProtocol;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.AppHolder;
import common.CommonLogic;
import io.reactivex.disposables.Disposable;
import model.DeviceInfo;
import receiver.Receiver;

@RunWith(RobolectricTestRunner.class)
public class ControlMessagesTest {
    /**
     * Holds every observer a test creates, so tearDown can unhook each one from the bus.
     */
    private final List<LifecycleObserver> logics = new ArrayList<>();
    /**
     * Keyed by action name, so a later event with the same action replaces an earlier one and
     * assertions always see the most recent.
     */
    private final Map<String, ActionEvent> events = new HashMap<>();
    /**
     * Subscribes when the instance is built, before registerLogics runs, so events posted by the
     * logics and by the test itself are both captured; JUnit builds a fresh instance per test
     * method, giving each test its own map.
     */
    private final Disposable subscription = EventBus.getInstance().observableOf(ActionEvent.class)
            .subscribe(e -> events.put(e.getAction(), e));

    @After
    public void tearDown() {
        // Without this the observers would keep reacting to events posted on the bus returned by
        // getInstance in later tests.
        logics.forEach(LifecycleObserver::removeObserver);
        subscription.dispose();
        // Closes the connection that the heartbeat and touch-button tests open, so the next test
        // does not start already connected.
        AppHolder.getInstance().getConnection().close();
    }

    /**
     * Must run before any message is posted, since an event that arrives before an observer exists
     * has nothing to handle it.
     */
    private void registerLogics() {
        logics.add(new ConnectServerLogic());
        logics.add(new CommonLogic());
        logics.add(new HeartbeatLogic());
    }

    /** As the control connection hands on what it receives. */
    private static void receive(int commandId, Message message) {
        // The command id is cast to a byte; every id used here is below 128, so none wraps to a
        // negative value.
        message.buildBaseMessage((byte) 1, (byte) commandId, 0);
        ActionEvent<Object> event = new ActionEvent<>("ConnectServerLogic.action_receive");
        event.setMessage(message);
        EventBus.getInstance().post(event);
        // Runs whatever the post queued on the main looper, so the handlers have finished before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void receiverMessagesReachTheirListeners() {
        // Each receive below posts one message type with the command id this test pairs with it,
        // then checks the event that handling is expected to emit.
        registerLogics();
        WindowCount one = new WindowCount();
        one.setNumOfWindows(1);
        receive(106, one);
        WindowCount three = new WindowCount();
        three.setNumOfWindows(3);
        // Two counts arrive, 1 then 3; the map keeps only the last window-count event, so its arg1
        // must be 3, not 1.
        receive(106, three);
        assertEquals(3, events.get("ConnectServerLogic.action_server_notify_window_num").getArg1());
        // At least one of the two counts is expected to also post the grab-screen hint.
        assertTrue(events.containsKey("ConnectServerLogic.action_show_grab_screen_hint"));

        LockState locked = new LockState();
        locked.setWindowsLocked(1);
        receive(110, locked);
        assertEquals(1, events.get("ConnectServerLogic.action_server_lock_window").getArg1());
        LockModeChangeMessage lockMode = new LockModeChangeMessage();
        lockMode.setLockMode(true);
        receive(118, lockMode);
        // Lock mode true is expected both to change the shared server state and to post the
        // locked-state toast event.
        assertTrue(AppHolder.getServerState().isLocked());
        assertTrue(events.containsKey("ConnectServerLogic.server_locked_state_toast"));

        FullScreenMessage fullScreen = new FullScreenMessage();
        fullScreen.setFullScreen(true);
        receive(105, fullScreen);
        // The fullscreen flag is expected to come back as the event's obj, boxed as Boolean.TRUE.
        assertEquals(Boolean.TRUE, events.get("ConnectServerLogic.action_grab_screen_report").getObj());

        ActiveState active = new ActiveState();
        active.setActivated(1);
        receive(109, active);
        // An int of 1 in the message is expected to become Boolean.TRUE in the config value.
        assertEquals(Boolean.TRUE, AppConfig.getInstance().activated.getValue());

        FlexibleMessage flexible = new FlexibleMessage();
        // The JSON names the payload class by its fully qualified name; the assertions expect the
        // event's obj to be an instance of that class and arg1 to carry messageId 6.
        flexible.setPayload("{\"messageId\":6,\"messageClass\":\"" + ChromeOSEnv.class.getName() + "\"}");
        receive(67, flexible);
        assertEquals(6, events.get("FlexibleLogic.action_receive").getArg1());
        assertTrue(events.get("FlexibleLogic.action_receive").getObj() instanceof ChromeOSEnv);

        ConnectResponse refused = new ConnectResponse();
        // Result type -101 is expected to be turned into the failure event's arg2 text shown
        // below.
        refused.setResultType(-101);
        receive(101, refused);
        assertEquals("The receiver has too many connections.",
                events.get("ConnectServerLogic.action_server_response_failure").getArg2());
    }

    @Test
    public void connectedReceiverGrantsAndAnswersTimedHeartbeats() throws Exception {
        Receiver receiver = new Receiver("Room 1");
        // Port 0 lets the OS pick a free port; the real one is read back from the bound local
        // address.
        int port = ((InetSocketAddress) receiver.start(0).localAddress()).getPort();
        registerLogics();
        LinkedBlockingQueue<TrafficInfo> traffic = new LinkedBlockingQueue<>();
        HeartbeatAction<Object> register = new HeartbeatAction<>("heartbeat_logic.register_network_monitor", null);
        // Each TrafficInfo handed to the callback lands in the queue, which the RTT assertion
        // reads.
        register.setParams((NetworkChangeCallback) traffic::add);
        // Posted before connecting, so the callback is already registered when the connection
        // starts.
        EventBus.getInstance().post(register);

        ServerController.connect("127.0.0.1", port, 2, false, () -> { });
        // Polls up to 100 times at 100 ms, about 10 seconds, idling the main looper each round so
        // work queued there by the connection runs while the test waits.
        for (int i = 0; i < 100 && !AppHolder.getServerState().hasHeartbeat(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Boolean.TRUE, events.get("ConnectServerLogic.action_server_grant").getObj());
        assertTrue(AppHolder.getServerState().hasHeartbeat());
        // poll returns null after 5 seconds without a measurement, and the getRttMs call then
        // throws, failing the test.
        assertTrue(traffic.poll(5, TimeUnit.SECONDS).getRttMs() >= 0);
        receiver.stop();
    }

    @Test
    public void touchButtonAsksToDisableAnEnabledTouch() throws Exception {
        // A bare ServerSocket stands in for the receiver, so the test can read the raw packets the
        // client sends.
        try (ServerSocket server = new ServerSocket(0)) {
            // The connection is pending in the server's backlog until accept is called after the
            // click.
            AppHolder.getInstance().getConnection().connectTo("127.0.0.1", server.getLocalPort(), true, 0);
            registerLogics();
            DeviceInfo device = new DeviceInfo();
            device.setTouchEnabled(true);
            // A plain View carries the touch button's id and a DeviceInfo tag; the click handler
            // is expected to read both from the event's obj.
            View button = new View(RuntimeEnvironment.getApplication());
            button.setId(R.id.device_touch_enable);
            button.setTag(device);
            ActionEvent<Object> click = new ActionEvent<>("ConnectServerLogic.action_report_state_normal");
            click.setObj(button);
            // The event name is expected to route the View to the click handling.
            EventBus.getInstance().post(click);
            shadowOf(Looper.getMainLooper()).idle();
            try (Socket client = server.accept()) {
                // parseDelimitedFrom reads one varint-length-prefixed protobuf Packet from the
                // stream.
                ShareProtocol.Packet packet = ShareProtocol.Packet.parseDelimitedFrom(client.getInputStream());
                assertEquals(15, packet.getCommandId());
                // The data string is the first argument so a failing assertion prints what was
                // actually sent.
                assertTrue(packet.getData(), packet.getData().contains("{\"type\":3,\"state\":18}"));
            }
        }
    }
}
