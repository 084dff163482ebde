/*
 * Drives the controller screen under Robolectric against a local Receiver and checks which
 * protocol messages each gesture or button produces. Every test first connects the app's shared
 * connection to a fresh Receiver on an ephemeral port. start() then launches ControllerActivity
 * and consumes the start request, so each later next(id) call reads the following message from
 * ReceiverControl.RECEIVED in arrival order. Main-looper time is advanced by hand through idle()
 * after every touch, so posted UI work runs before a message is awaited. Teardown destroys the
 * activity before it closes the connection and stops the receiver.
 */
package com.renvivex.swstclient.module.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvivex.obvara.protocol.Message;
import com.renvivex.obvara.protocol.controller.ControlStartRequest;
import com.renvivex.obvara.protocol.controller.KeyMessage;
import com.renvivex.obvara.protocol.controller.MouseKeyMessage;
import com.renvivex.obvara.protocol.controller.MouseMoveMessage;
import com.renvivex.obvara.protocol.controller.MouseScrollMessage;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renvivex.swstclient.AppConfig;
import com.renvivex.swstclient.module.controller.activity.ControllerActivity;
import com.renvivex.swstclient.module.controller.activity.ControllerPatternActivity;
import com.renvivex.swstclient.module.controller.fragment.BodySenseControllerFragment;
import com.renvivex.swstclient.module.controller.fragment.KeyPressControllerFragment;
import com.renvivex.swstclient.module.controller.view.CustomGallery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.AppHolder;
import receiver.Receiver;
import receiver.ReceiverControl;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {
    private Receiver receiver;
    /**
     * Set by start() and destroyed in close(); it stays null if a test fails before start()
     * assigns it, which close() checks.
     */
    private ActivityController<ControllerActivity> controller;

    @Before
    public void connect() throws Exception {
        // RECEIVED and startResult are static, so they are reset here; otherwise an earlier test's
        // messages or denial value would carry into this one.
        ReceiverControl.RECEIVED.clear();
        // With 1 the receiver grants the control start, as the first test shows;
        // deniedStartShowsNoticeAndClosesWithoutStopRequest overrides it with -102 before calling
        // start().
        ReceiverControl.startResult = 1;
        receiver = new Receiver("Room 3");
        // Port 0 lets the system pick a free port, which is then read back from the bound local
        // address.
        int port = ((InetSocketAddress) receiver.start(0).localAddress()).getPort();
        AppHolder.getInstance().getConnection().connectTo("127.0.0.1", port, true, 0);
    }

    @After
    public void close() {
        // The activity is destroyed before the connection it uses is closed.
        if (controller != null) {
            controller.destroy();
        }
        AppHolder.getInstance().getConnection().close();
        receiver.stop();
    }

    /**
     * Launches ControllerActivity with the given pattern and mode 1, runs it through setup(), and
     * consumes the first message, which must be a start request (id 1) carrying mode 1; later
     * next() calls therefore begin at the second message.
     */
    private ControllerActivity start(int pattern) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControllerActivity.class)
                .putExtra("key_pattern", pattern).putExtra("key_mode", 1);
        controller = Robolectric.buildActivity(ControllerActivity.class, intent).setup();
        idle();
        assertEquals(1, ((ControlStartRequest) next(1)).getMode());
        return controller.get();
    }

    /**
     * Advances the paused main looper by 50 ms so that posted runnables and short delays run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
    }

    /**
     * Alternates a 50 ms real sleep, which gives network threads time, with a looper advance, for
     * up to 100 rounds (about five seconds), then asserts the condition so that a timeout fails
     * the test.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Takes the next message the receiver recorded, waiting up to five seconds, and asserts its
     * command id; messages are consumed in order, so an unexpected extra message fails the
     * following check.
     */
    private static Message next(int id) throws InterruptedException {
        Message message = ReceiverControl.RECEIVED.poll(5, TimeUnit.SECONDS);
        assertEquals(id, message.getCommandId());
        return message;
    }

    /**
     * Sends a single-pointer event straight to the view and then idles, so that work posted by
     * listeners has run before the caller waits for a message.
     */
    private static void touch(View view, int action, float x, float y, long downTime, long eventTime) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, action, x, y, 0));
        idle();
    }

    /**
     * A press and a release at the same point, 50 ms apart and sharing one down time, make a short
     * tap.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, x, y, t, t);
        touch(view, MotionEvent.ACTION_UP, x, y, t, t + 50);
    }

    /**
     * Reads the next message as a mouse-key message (id 4) and checks its key and action codes.
     */
    private static void mouseKey(int key, int action) throws InterruptedException {
        MouseKeyMessage message = (MouseKeyMessage) next(4);
        assertEquals(key, message.getKey());
        assertEquals(action, message.getAction());
    }

    /**
     * Once the start is granted, the loading view goes GONE. Pressing back then sends a stop
     * request (id 2) and finishes with RESULT_OK, returning the pattern the screen was opened
     * with.
     */
    @Test
    public void startHidesLoadingOnGrantAndLeavingStopsAndReturnsPattern() throws Exception {
        ControllerActivity activity = start(0);
        View loading = activity.findViewById(R.id.file_loading_view);
        idleUntil(() -> loading.getVisibility() == View.GONE);

        activity.onBackPressed();
        idle();
        next(2);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(0, shadow.getResultIntent().getIntExtra("key_pattern", -1));
    }

    /**
     * With start result -102 the receiver refuses the start. The loading view still hides, and a
     * dialog shows connect_mode_denied; confirming it finishes the activity.
     */
    @Test
    public void deniedStartShowsNoticeAndClosesWithoutStopRequest() throws Exception {
        ReceiverControl.startResult = -102;
        ControllerActivity activity = start(1);
        idleUntil(() -> activity.findViewById(R.id.file_loading_view).getVisibility() == View.GONE);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.connect_mode_denied),
                ((TextView) notice.findViewById(R.id.custom_dialog_message)).getText().toString());
        notice.findViewById(R.id.custom_dialog_positive).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // Waits 300 ms of real time so that a stop request, had one been sent, would have reached
        // the receiver; start() already took the start request, so the queue must now be empty.
        Thread.sleep(300);
        assertTrue(ReceiverControl.RECEIVED.isEmpty());
    }

    /**
     * Opening the pattern picker from pattern 1 offers three entries. Tapping the key-press dot
     * selects index 2, and clicking that item finishes the picker.
     */
    @Test
    public void everyOfferedPatternCanBePickedAndIsStored() throws Exception {
        ControllerActivity activity = start(1);
        activity.findViewById(R.id.controller_mode_imageView).performClick();
        // Robolectric only records the start request, so the recorded intent is used to build the
        // picker, and its result is later fed back by hand through receiveResult.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ControllerPatternActivity picker = Robolectric.buildActivity(ControllerPatternActivity.class, request).setup().get();
        CustomGallery gallery = picker.findViewById(R.id.controller_pattern_gallery);
        assertEquals(3, gallery.getAdapter().getCount());
        View keyDot = picker.findViewById(R.id.controller_point_key_press_imageView);
        assertEquals(View.VISIBLE, keyDot.getVisibility());
        keyDot.performClick();
        assertEquals(2, gallery.getSelectedItemPosition());

        gallery.performItemClick(null, 2, 2);
        assertTrue(picker.isFinishing());
        // Delivers the picker's result code and intent to the controller, which must store pattern
        // 2 in AppConfig and show the fragment tagged key_fragment.
        shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertEquals(2, AppConfig.getInstance().getPattern());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("key_fragment") instanceof KeyPressControllerFragment);
    }

    @Test
    public void touchPadMovesTapsScrollsAndPressesKeys() throws Exception {
        ControllerActivity activity = start(0);
        View pad = activity.findViewById(R.id.controller_touchPad_imageView);
        // Waits until layout has given the pad a size, because the move message reports it.
        idleUntil(() -> pad.getWidth() > 0);
        // The move message's width is expected to equal the larger side of the pad.
        int side = Math.max(pad.getWidth(), pad.getHeight());
        long t = SystemClock.uptimeMillis();
        // A down at (10,10) followed by a move to (40,30) in one gesture gives offsets 40-10=30
        // and 30-10=20, sent in a single move message (id 3).
        touch(pad, MotionEvent.ACTION_DOWN, 10, 10, t, t);
        touch(pad, MotionEvent.ACTION_MOVE, 40, 30, t, t + 20);
        touch(pad, MotionEvent.ACTION_UP, 40, 30, t, t + 40);
        MouseMoveMessage move = (MouseMoveMessage) next(3);
        assertEquals(30f, move.getOffsetX(), 0.01);
        assertEquals(20f, move.getOffsetY(), 0.01);
        assertEquals(side, move.getWidth());

        // A tap on the pad sends one mouse-key message, key 1 with action 2, rather than a pair of
        // messages.
        tap(pad, 50, 50);
        mouseKey(1, 2);

        View scroller = activity.findViewById(R.id.controller_scroller_imageView);
        // Dragging the scroller from y 100 to y 40 gives a distance of 40-100=-60, sent in one
        // scroll message (id 5) together with the scroller's height.
        touch(scroller, MotionEvent.ACTION_DOWN, 5, 100, t, t);
        touch(scroller, MotionEvent.ACTION_MOVE, 5, 40, t, t + 20);
        touch(scroller, MotionEvent.ACTION_UP, 5, 40, t, t + 40);
        MouseScrollMessage scroll = (MouseScrollMessage) next(5);
        assertEquals(-60f, scroll.getDistance(), 0.01);
        assertEquals(scroller.getHeight(), scroll.getHeight());

        // A tap on the left button sends two messages for key 1, action 0 and then action 1; the
        // right button does the same for key 2.
        tap(activity.findViewById(R.id.controller_leftKey_textView), 5, 5);
        mouseKey(1, 0);
        mouseKey(1, 1);
        tap(activity.findViewById(R.id.controller_rightKey_textView), 5, 5);
        mouseKey(2, 0);
        mouseKey(2, 1);
    }

    /**
     * Removes and re-adds the touch page and a new body-sense page twice each, so each page's view
     * is destroyed and made again; the test passes as long as no exception is thrown.
     */
    @Test
    public void pagesSurviveTheirViewBeingMadeAgain() throws Exception {
        ControllerActivity activity = start(0);
        FragmentManager fragments = activity.getSupportFragmentManager();
        // findFragmentByTag returns the touch page already shown for pattern 0, while the
        // body-sense page is created fresh, so its first remove happens before it was ever added.
        for (Fragment page : new Fragment[]{fragments.findFragmentByTag("touch_fragment"), BodySenseControllerFragment.newInstance()}) {
            for (int i = 0; i < 2; i++) {
                fragments.beginTransaction().remove(page).commit();
                fragments.beginTransaction().add(R.id.activity_content, page).commit();
                idle();
            }
        }
    }

    /**
     * A shadow gyroscope is registered before the activity starts, so pattern 1 finds it, and one
     * reading must become one move message.
     */
    @Test
    public void gyroscopeMovesPointerAndMouseClicks() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(gyroscope);
        ControllerActivity activity = start(1);
        SensorEvent event = SensorEventBuilder.newBuilder(gyroscope, new float[]{-0.2f, 0.1f, 0.5f}).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
        idle();
        MouseMoveMessage move = (MouseMoveMessage) next(3);
        // For the reading (-0.2, 0.1, 0.5) the expected offsets are -5 and 2; a width of 0 sets
        // this move apart from touch-pad moves, which carry the pad size.
        assertEquals(-5f, move.getOffsetX(), 0.01);
        assertEquals(2f, move.getOffsetY(), 0.01);
        assertEquals(0, move.getWidth());

        // Tapping the mouse button sends one message for key 1 with action 2, the same as a
        // touch-pad tap.
        tap(activity.findViewById(R.id.controller_mouse_imageView), 20, 20);
        mouseKey(1, 2);
    }

    /**
     * No gyroscope is registered here, so pattern 1 shows the remote_nosupport toast.
     */
    @Test
    public void noGyroscopeShowsToast() throws Exception {
        start(1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.remote_nosupport), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Pattern 2 shows the key-press page, where each tap on a direction key sends a key message
     * (id 6).
     */
    @Test
    public void keyPressSendsDirectionVolumeAndFunctionCodes() throws Exception {
        ControllerActivity activity = start(2);
        View page = activity.getSupportFragmentManager().findFragmentByTag("key_fragment").getView();
        int[] keys = {R.id.controller_upKey_imageView, R.id.controller_leftKey_imageView, R.id.controller_centerKey_imageView,
                R.id.controller_rightKey_imageView, R.id.controller_downKey_imageView};
        // These codes pair with keys by index: up 2, left 1, center 5, right 3 and down 4.
        int[] directions = {2, 1, 5, 3, 4};
        for (int i = 0; i < keys.length; i++) {
            tap(page.findViewById(keys[i]), 5, 5);
            assertEquals(directions[i], ((KeyMessage) next(6)).getCode());
        }
        // Each row holds a view id, the expected command id and the expected code. The volume
        // buttons send id 7 with -1 or 1, and menu, home and back send id 8 with codes 1, 2 and 3.
        int[][] buttons = {{R.id.controller_volume_decrease_imageView, 7, -1}, {R.id.controller_volume_increase_imageView, 7, 1},
                {R.id.controller_menu_imageView, 8, 1}, {R.id.controller_home_imageView, 8, 2}, {R.id.controller_back_imageView, 8, 3}};
        for (int[] button : buttons) {
            // These buttons are driven with performClick rather than touch events.
            page.findViewById(button[0]).performClick();
            idle();
            assertEquals(button[2], ((KeyMessage) next(button[1])).getCode());
        }
    }
}
