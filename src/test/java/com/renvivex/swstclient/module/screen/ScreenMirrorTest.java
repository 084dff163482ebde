/*
 * Tests screen mirroring under Robolectric against a local Receiver. Setup connects to it, starts
 * ScreenProjectionLogic and records every encoder-change request the logic posts on the EventBus;
 * start() posts the start action and waits for the video and audio channels to open. Tests then
 * push encoder output through ScreenMirrorController, send requests from the receiver side via
 * ReceiverStream, or drive ScreenProjectionFragment inside a plain FragmentActivity, and check the
 * messages and frames the receiver got. ReceiverStream.RECEIVED and FRAMES are static queues
 * cleared before each test, and close() shuts the channels and the connection before the receiver
 * stops.
 */
package com.renvivex.swstclient.module.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.projection.MediaProjection;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import com.renvivex.obvara.protocol.screen.MirrorStartRequest;
import com.renvivex.swstclient.AppConfig;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ScreenProjectionAction;
import com.renvivex.swstclient.module.base.component.action.ServerAskAction;
import com.renvivex.swstclient.module.base.component.params.EncodeParams;
import com.renvivex.swstclient.module.base.util.AppConstants;
import com.renvivex.swstclient.module.screen.activity.ScreenPermissionActivity;
import com.renvivex.swstclient.module.screen.fragment.ScreenProjectionFragment;
import com.renvivex.swstclient.module.screen.helper.ScreenHelper;
import com.renvivex.swstclient.module.screen.helper.ScreenMirrorController;
import com.renvivex.swstclient.module.screen.logic.ScreenProjectionLogic;
import com.renvivex.swstclient.module.screen.view.ScreenMirroringView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.AppHolder;
import receiver.Receiver;
import receiver.ReceiverStream;

@RunWith(RobolectricTestRunner.class)
public class ScreenMirrorTest {
    private Receiver receiver;
    /**
     * The EventBus subscriber fills this list while the test reads it during polling, so a
     * copy-on-write list is used.
     */
    private final List<ServerAskAction<?>> asked = new CopyOnWriteArrayList<>();

    @Before
    public void connect() throws Exception {
        ReceiverStream.RECEIVED.clear();
        ReceiverStream.FRAMES.clear();
        receiver = new Receiver("Room 7");
        int port = ((InetSocketAddress) receiver.start(0).localAddress()).getPort();
        // The receiver listens on a system-chosen port, read back from its bound address.
        AppHolder.getInstance().getConnection().connectTo("127.0.0.1", port, true, 0);
        // Started before any action is posted, so start() finds the logic listening.
        ScreenProjectionLogic.start();
        // Subscribes to the six requests the stream logic sends to the encoder. asked keeps them
        // in arrival order, and receiverRequestsArriveAsEncoderChanges reads them by index.
        EventBus.observable(ServerAskAction.class, "BaseVideoStreamLogic.action_change_resolution",
                "BaseVideoStreamLogic.action_change_encode_parameters", "BaseVideoStreamLogic.action_change_bitrate",
                "BaseVideoStreamLogic.action_change_drop_frame_ms", "BaseVideoStreamLogic.action_server_sync_key_frame",
                "BaseVideoStreamLogic.action_server_ask_screen").subscribe(a -> asked.add(a));
    }

    @After
    public void close() {
        // Both channels are closed whether or not this test opened them, then the connection, then
        // the receiver.
        AppHolder.getNetworkService().getVideoChannel().disconnect();
        AppHolder.getNetworkService().getAudioChannel().disconnect();
        AppHolder.getInstance().getConnection().close();
        receiver.stop();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds, each a 50 ms real sleep for network threads plus 50 ms of main-looper
        // time for delayed main-thread work, about five seconds of each.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    private void start() throws InterruptedException {
        ScreenProjectionAction<Object> start = new ScreenProjectionAction<>("ScreenProjectionLogic.action_start");
        // The start action claims audio support, which the receiver must then see in the start
        // request.
        start.setAudioCaptureSupported(true);
        EventBus.getInstance().post(start);
        // Waits for both channels because the stream tests send video and audio.
        idleUntil(() -> AppHolder.getNetworkService().getVideoChannel().isOpen() && AppHolder.getNetworkService().getAudioChannel().isOpen());
    }

    @Test
    public void startOpensStreamsAndTheReceiverCountsWhatTheEncoderPathSends() throws Exception {
        start();
        // The first message the receiver records is expected to be the start request; poll waits
        // up to 5 s for it.
        MirrorStartRequest request = (MirrorStartRequest) ReceiverStream.RECEIVED.poll(5, TimeUnit.SECONDS);
        assertTrue(request.getAudioCaptureSupported());
        // The first recorded request is the initial size, whose height must match the screen
        // height in the start request.
        EncodeParams size = (EncodeParams) asked.get(0).getParams();
        assertEquals(request.getScreenHeight(), size.getHeight());

        ScreenMirrorController controller = new ScreenMirrorController();
        // These 14 bytes are expected to reach the receiver as two video frames of 8 and 6 bytes,
        // split where the second 0,0,0,1 run begins.
        byte[] csd = {0, 0, 0, 1, 0x67, 1, 2, 3, 0, 0, 0, 1, 0x68, 9};
        controller.onFrameBytes(csd, csd.length, 0);
        // A 10-byte encoded frame at 33_000 and 40 audio bytes at 23_000 follow, making four
        // frames in all; containsAll ignores their order.
        controller.onEncodedFrame(new byte[]{0, 0, 0, 1, 0x65, 7, 7, 7, 7, 7}, 10, 33_000);
        controller.onData(new byte[40], 23_000);
        idleUntil(() -> ReceiverStream.FRAMES.size() == 4);
        assertTrue(ReceiverStream.FRAMES.containsAll(List.of("video 8", "video 6", "video 10", "audio 40")));

        // Exiting must send the receiver a message with command id 2.
        EventBus.getInstance().post(new ScreenProjectionAction<>("ScreenProjectionLogic.action_exit"));
        idleUntil(() -> ReceiverStream.RECEIVED.stream().anyMatch(m -> m.getCommandId() == 2));
    }

    @Test
    public void receiverRequestsArriveAsEncoderChanges() throws Exception {
        start();
        // Drops the requests from start so that only the receiver's five are counted.
        asked.clear();
        // Sent in this order, they are expected at asked indices 0 to 4: size and frame rate, the
        // float 6 as obj, 120 as arg1, a key frame, then the screen request.
        ReceiverStream.encodeParameters(640, 360, 20, true);
        ReceiverStream.value(7, 6f);
        ReceiverStream.value(9, 120);
        ReceiverStream.keyFrame();
        ReceiverStream.askScreen();
        idleUntil(() -> asked.size() == 5);
        EncodeParams params = (EncodeParams) asked.get(0).getParams();
        assertEquals(640, params.getWidth());
        assertEquals(20, params.getFrameRate());
        assertEquals(6f, (Float) asked.get(1).getObj(), 0f);
        assertEquals(120, asked.get(2).getArg1());
        assertEquals("BaseVideoStreamLogic.action_server_ask_screen", asked.get(4).getAction());
    }

    private static ScreenProjectionFragment host() {
        // A plain FragmentActivity hosts the fragment, so the fragment is checked on its own.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScreenProjectionFragment fragment = new ScreenProjectionFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        return fragment;
    }

    /** The device's projection: a MediaProjection over a binder stand-in that answers defaults. */
    private static MediaProjection projection() throws Exception {
        // The interface is not in the public SDK, so it is loaded by name, and the constructor
        // taking Context, IMediaProjection and DisplayManager is reached by reflection.
        Class<?> impl = Class.forName("android.media.projection.IMediaProjection");
        Object binder = Proxy.newProxyInstance(impl.getClassLoader(), new Class<?>[]{impl}, (proxy, method, args) ->
                method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == int.class ? 0 : null);
        Context context = RuntimeEnvironment.getApplication();
        return (MediaProjection) MediaProjection.class.getConstructor(Context.class, impl, DisplayManager.class)
                .newInstance(context, binder, context.getSystemService(DisplayManager.class));
    }

    @Test
    public void startButtonAsksForConsentWhoseAnswerReachesTheFragment() {
        ScreenProjectionFragment fragment = host();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Granting audio in advance skips the rationale dialog, so the click goes straight to the
        // consent request.
        app.grantPermissions(Manifest.permission.RECORD_AUDIO);
        Button button = fragment.getView().findViewById(R.id.screen_mirror_button);
        button.performClick();
        // The button switches to the stop label as soon as it is clicked, before consent is given.
        assertEquals(fragment.getString(R.string.screen_mirror_stop), button.getText().toString());
        Intent consent = app.getNextStartedActivity();
        assertEquals(ScreenPermissionActivity.class.getName(), consent.getComponent().getClassName());

        // The granted and the refused run each build a ScreenPermissionActivity from the same
        // consent intent and answer the request that activity itself started.
        ScreenPermissionActivity granted = Robolectric.buildActivity(ScreenPermissionActivity.class, consent).setup().get();
        shadowOf(granted).receiveResult(shadowOf(granted).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // Consent given must start ScreenRecordService.
        assertEquals(ScreenRecordService.class.getName(), app.getNextStartedService().getComponent().getClassName());

        ScreenPermissionActivity refused = Robolectric.buildActivity(ScreenPermissionActivity.class, consent).setup().get();
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A refusal, with no data intent, must put the button back to start and leave the service
        // stopped.
        assertEquals(fragment.getString(R.string.screen_mirror_start), button.getText().toString());
        assertFalse(fragment.isScreenServiceRunning());
    }

    @Test
    public void audioRationaleIsExplainedInOneDialog() {
        ScreenProjectionFragment fragment = host();
        // With a rationale due for audio, the click must show exactly one dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        fragment.getView().findViewById(R.id.screen_mirror_button).performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void menuStopEndsTheStreamsAndTheQueriesFollow() throws Exception {
        ScreenProjectionFragment fragment = host();
        start();
        idleUntil(fragment::isMirroringActive);
        // Stopping must clear both flags at once, while the exit message and the channel close
        // follow asynchronously.
        fragment.stopMirroring(false);
        assertFalse(fragment.isMirroringActive());
        assertFalse(fragment.isScreenServiceRunning());
        idleUntil(() -> ReceiverStream.RECEIVED.stream().anyMatch(m -> m.getCommandId() == 2));
        assertFalse(AppHolder.getNetworkService().getVideoChannel().isOpen());
    }

    @Test
    public void previewTheReceiverAsksForIsStreamedOnConnectionTypeTwo() throws Exception {
        host();
        List<Integer> types = new CopyOnWriteArrayList<>();
        // Records the type of each connect-success action, so the preview's type 2 can be
        // detected.
        EventBus.observable(ScreenProjectionAction.class, "ScreenProjectionLogic.action_connect_success").subscribe(a -> types.add(a.getType()));
        start();
        ReceiverStream.askPreview(360, 640);
        // The receiver's preview request makes ScreenHelper wait for a projection, which the test
        // then supplies from projection().
        idleUntil(() -> ScreenHelper.getInstance().isRequesting());
        ScreenHelper.getInstance().setMediaProjection(projection());
        idleUntil(() -> types.contains(2));
        // Ending the preview must close the video channel.
        ReceiverStream.previewExit();
        idleUntil(() -> !AppHolder.getNetworkService().getVideoChannel().isOpen());
    }

    @Test
    public void clarityPopupStoresTheOptionWhoseScaleTheTableGives() {
        ScreenProjectionFragment fragment = host();
        ScreenMirroringView view = fragment.getView().findViewById(R.id.screen_mirroring_view);
        view.findViewById(R.id.screen_clarity_button).performClick();
        PopupWindow popup = view.getClarityWindow();
        assertTrue(popup.isShowing());
        // The auto option is hidden in this popup.
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.id_clarity_auto).getVisibility());
        popup.getContentView().findViewById(R.id.id_clarity_ordinary).performClick();
        // Choosing ordinary stores it in AppConfig and closes the popup; its scale is 0.75.
        assertEquals(AppConstants.ClarityOption.clarityOrdinary, AppConfig.getInstance().getClarityOption());
        assertFalse("a choice closes the options", popup.isShowing());
        assertEquals(0.75f, AppConstants.ClarityOption.getScale(AppConfig.getInstance().getClarityOption()), 0f);
        // The content view still takes clicks after the popup has closed, so excellent is chosen
        // directly; its scale is 6.
        popup.getContentView().findViewById(R.id.id_clarity_excellent).performClick();
        assertEquals(6f, AppConstants.ClarityOption.getScale(AppConfig.getInstance().getClarityOption()), 0f);
    }

    @Test
    public void startStatisticsGoThroughTheCongestionController() throws Exception {
        host();
        MirrorRecorder.INSTANCE.recordProcessStart();
        start();
        long now = System.currentTimeMillis();
        // Given the times now, now + 100 and now + 350, the log must show 350 (now + 350 minus
        // now) as the handling time and 250 (now + 350 minus now + 100) as the first-frame render
        // time.
        ReceiverStream.statistics(now, now + 100, now + 350);
        idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("serverHandleTime = 350 serverFirstFrameRenderTime = 250")));
    }
}
