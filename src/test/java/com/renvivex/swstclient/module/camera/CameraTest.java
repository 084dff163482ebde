/*
 * Tests the camera-sharing screen against a local Receiver, with the H.264 encoder replaced by a
 * Robolectric codec shadow. Each test opens a control connection, waits until it is connected and
 * builds a focused CameraActivity; close tears them down in reverse order. Taps on the screen's
 * views drive the session, next reads the receiver's messages by command id, and idleUntil waits
 * on conditions such as the video channel opening. Private parts of the activity and its recorder
 * are reached by reflection so encoded bytes and surface callbacks can be fed in directly.
 */
package com.renvivex.swstclient.module.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaCodec;
import android.os.Looper;

import com.renvivex.obvara.protocol.CameraClarity;
import com.renvivex.obvara.protocol.CameraStartRequest;
import com.renvivex.obvara.protocol.Message;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;
import com.renvivex.swstclient.module.camera.activity.CameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.AppHolder;
import receiver.Receiver;
import receiver.ReceiverCamera;
import recorder.CameraRecorder;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private Receiver receiver;
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;

    @Before
    public void open() throws Exception {
        ReceiverCamera.RECEIVED.clear();
        ReceiverCamera.FRAMES.clear();
        // A start result of 1 lets the session start; the refusal test sets -1 before tapping.
        ReceiverCamera.startResult = 1;
        // The codec is a device part: the shadow stands in for the H.264 encoder.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        receiver = new Receiver("Room 9");
        int port = ((InetSocketAddress) receiver.start(0).localAddress()).getPort();
        // Port 0 gives a free port; the test then waits for the connection so the first tap is not
        // sent before it exists.
        AppHolder.getInstance().getConnection().connectTo("127.0.0.1", port, true, 0);
        idleUntil(() -> AppHolder.getInstance().getConnection().isConnected());
        // Window focus is given explicitly, since the screen under test is built without a real
        // window manager.
        controller = Robolectric.buildActivity(CameraActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
    }

    @After
    public void close() {
        // The activity is stopped first, then 600 ms of main-looper time lets its shutdown work
        // run before the video channel and the control connection are closed.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
        AppHolder.getNetworkService().getVideoChannel().disconnect();
        AppHolder.getInstance().getConnection().close();
        receiver.stop();
        // Clearing the codec registration keeps the shadow encoder from leaking into later tests.
        ShadowMediaCodec.clearCodecs();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds, each sleeping 50 ms of real time for network threads and advancing the
        // main looper 50 ms, about 5 seconds in all; the final assert fails on timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Messages with other command ids are dropped, so ids must be asked for in the order they
     * arrive; up to 100 rounds, each idling 50 ms and polling 50 ms.
     */
    private Message next(int id) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Message m = ReceiverCamera.RECEIVED.poll(50, TimeUnit.MILLISECONDS);
            if (m != null && m.getCommandId() == id) {
                return m;
            }
        }
        throw new AssertionError("no 7/" + id);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void firstTapStartsTheSessionAndTheReceiverGetsTheEncodedStream() throws Exception {
        tap(R.id.camera_control_imageView);
        // The first tap is expected to send a start request asking for a width of 1920.
        CameraStartRequest start = (CameraStartRequest) next(1);
        assertEquals(1920, start.getWidth());
        idleUntil(() -> AppHolder.getNetworkService().getVideoChannel().isOpen());
        // The recorder is private to the activity, so it is read by reflection to feed bytes in
        // directly.
        CameraRecorder recorder = ReflectionHelpers.getField(activity, "recorder");
        // Fourteen header bytes holding two parts that each begin with 0,0,0,1; split there they
        // are 8 and 6 bytes long.
        byte[] header = {0, 0, 0, 1, 0x67, 1, 2, 3, 0, 0, 0, 1, 0x68, 9};
        recorder.onEncoderFrameBytes(header, header.length, 0);
        // A single 10-byte frame with a timestamp of 33_000.
        recorder.onEncodedFrame(new byte[]{0, 0, 0, 1, 0x65, 7, 7, 7, 7, 7}, 10, 33_000);
        idleUntil(() -> ReceiverCamera.FRAMES.size() == 3);
        // The expected entries carry 8, 6 and 10, the lengths of the two header parts and the
        // frame, so the receiver must get each one as its own unit.
        assertTrue(ReceiverCamera.FRAMES.containsAll(List.of("camera 8", "camera 6", "camera 10")));
    }

    @Test
    public void controlsSendClarityFocusTheCameraAndPause() throws Exception {
        tap(R.id.camera_control_imageView);
        next(1);
        CameraRecorder recorder = ReflectionHelpers.getField(activity, "recorder");
        // The camera is only reached after the preview surface becomes available, so the callback
        // is invoked by hand before the preview tap.
        recorder.onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 640, 360);
        tap(R.id.id_camera_preview);
        // The camera is read from the recorder by reflection to check that tapping the preview
        // asked it to auto-focus.
        assertTrue(shadowOf((android.hardware.Camera) ReflectionHelpers.getField(recorder, "camera")).hasRequestedAutoFocus());
        tap(R.id.camera_clarity_textView);
        tap(R.id.camera_clarity_textView);
        // Two clarity taps, then 400 ms of main-looper time, before the first clarity message is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        // The first command-3 message at the receiver is expected to carry clarity 289.
        assertEquals(289, ((CameraClarity) next(3)).getClarity());
        tap(R.id.camera_control_imageView);
        // A second tap on the control is expected to set its tag to 1.
        assertEquals(1, activity.findViewById(R.id.camera_control_imageView).getTag());
    }

    @Test
    public void commandLinkComingBackAsksForTheStreamAgain() throws Exception {
        tap(R.id.camera_control_imageView);
        next(1);
        // The control link drops and then comes back with obj true; the screen is expected to send
        // a fresh start request instead of closing.
        EventBus.getInstance().post(new ActionEvent<>("ConnectServerLogic.action_server_response_disconnect"));
        ActionEvent<Object> reconnected = new ActionEvent<>("ConnectServerLogic.action_connect_complete", 0);
        reconnected.setObj(true);
        EventBus.getInstance().post(reconnected);
        assertEquals(1920, ((CameraStartRequest) next(1)).getWidth());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void receiverExitRequestClosesTheScreen() throws Exception {
        tap(R.id.camera_control_imageView);
        next(1);
        idleUntil(() -> AppHolder.getNetworkService().getVideoChannel().isOpen());
        // The receiver first sends a key frame, then an exit request with code 7.
        ReceiverCamera.keyFrame();
        ReceiverCamera.exit(7);
        idleUntil(activity::isFinishing);
        // The exit is expected to finish the screen and toast the transmit-failed text.
        assertEquals(activity.getString(R.string.transmit_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedStartShowsTheReasonInADialog() throws Exception {
        // With start refused, the tap still sends the request, but a dialog is expected instead of
        // a stream.
        ReceiverCamera.startResult = -1;
        tap(R.id.camera_control_imageView);
        next(1);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }
}
