/*
 * Checks remote-desktop viewing against a local Receiver: the desktop stream reaching a
 * Robolectric video decoder, touches mapped into the remote screen's pixels, the mark bar's
 * commands, and the occupied outcome. setUp connects the shared connection and installs a fake AVC
 * decoder whose callback records the size of each input buffer in decoded. It also creates a bare
 * activity and a RemoteDesktopLogic. open() puts a RemoteScreenContainer on screen, routes
 * desktop-channel frames into it and posts the prepare request that starts the exchange. Tests
 * wait on decoded or ReceiverDesktop.received, which are filled from other threads.
 */
package com.renvivex.swstclient.module.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.util.Size;
import android.view.MotionEvent;
import android.view.TextureView;

import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ActionMessage;
import com.renvivex.swstclient.module.desktop.logic.RemoteDesktopLogic;
import com.renvivex.swstclient.module.desktop.view.MarkBarView;
import com.renvivex.swstclient.module.desktop.view.RemoteScreenContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.AppHolder;
import io.reactivex.disposables.Disposable;
import receiver.Receiver;
import receiver.ReceiverDesktop;

@RunWith(RobolectricTestRunner.class)
public class RemoteDesktopTest {
    /**
     * Holds the sizes of the buffers handed to the fake decoder; it is copy-on-write because the
     * codec callback and the test thread both use it.
     */
    private final List<Integer> decoded = new CopyOnWriteArrayList<>();
    private Receiver receiver;
    private Activity activity;
    private RemoteDesktopLogic logic;

    @Before
    public void setUp() throws Exception {
        // Static receiver state is reset so that an earlier test's records and result type do not
        // carry over; with 1 the session succeeds, and occupiedReceiverEndsInTheOccupiedNotice
        // sets -101.
        ReceiverDesktop.received.clear();
        ReceiverDesktop.resultType = 1;
        receiver = new Receiver("Desk");
        int port = ((InetSocketAddress) receiver.start(0).localAddress()).getPort();
        AppHolder.getInstance().getConnection().connectTo("127.0.0.1", port, true, 2);
        // Registers an H.264 decoder that produces no output and only records how many bytes each
        // input buffer holds.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(8192, 8192,
                (in, out) -> decoded.add(in.remaining())));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        logic = new RemoteDesktopLogic();
    }

    @After
    public void tearDown() {
        // Detaches the logic created in setUp before the connection closes.
        logic.removeObserver();
        AppHolder.getInstance().getConnection().close();
        receiver.stop();
    }

    /**
     * Idles the main looper every 20 ms until the condition holds or ten seconds pass, idles once
     * more, then asserts the condition.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    private RemoteScreenContainer open() throws InterruptedException {
        RemoteScreenContainer container = new RemoteScreenContainer(activity);
        activity.setContentView(container);
        // Frames that arrive on the desktop channel go to renderFrame, and the prepare_request
        // action posted next is what RemoteDesktopLogic reacts to.
        AppHolder.getNetworkService().getDesktopChannel().setListener(container::renderFrame);
        EventBus.getInstance().post(new ActionMessage<>("RemoteDesktopLogic.prepare_request"));
        return container;
    }

    @Test
    public void openStreamsTheReceiverScreenIntoTheDecoder() throws Exception {
        List<String> actions = new CopyOnWriteArrayList<>();
        // Counts success actions; exactly one is expected once decoding is under way.
        Disposable d = EventBus.observable(ActionMessage.class, "RemoteDesktopLogic.success").subscribe(a -> actions.add(a.getAction()));
        RemoteScreenContainer container = open();
        // Waits for a 4101-byte input buffer and for at least ReceiverDesktop.FRAMES buffers in
        // all.
        waitFor(() -> decoded.contains(4101) && decoded.size() >= ReceiverDesktop.FRAMES);
        assertEquals(1, actions.size());
        container.stopDecoding();
        d.dispose();
    }

    @Test
    public void touchReachesTheReceiverMappedToItsScreen() throws Exception {
        RemoteScreenContainer container = open();
        TextureView texture = container.findViewById(R.id.textureView);
        // Makes the surface available at 1280x720 by calling the listener directly, then sets the
        // remote screen to the receiver's size.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        container.setRemoteScreenSize(new Size(ReceiverDesktop.SCREEN_WIDTH, ReceiverDesktop.SCREEN_HEIGHT));
        waitFor(() -> !decoded.isEmpty());
        // The expected string shows a 1920x1080 screen, 1.5 times the 1280x720 view, so (320,540)
        // maps to (480,810).
        container.onTouch(texture, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 320, 540, 0));
        waitFor(() -> ReceiverDesktop.received.contains("touch action 0 pointer 0 at 480,810 of 1920x1080"));
        // A 4:3 desktop is drawn 960 wide from x 160, so the same point lies a sixth across it.
        container.setRemoteScreenSize(new Size(1440, 1080));
        container.onTouch(texture, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 320, 540, 0));
        waitFor(() -> ReceiverDesktop.received.contains("touch action 0 pointer 0 at 320,810 of 1920x1080"));
        container.stopDecoding();
    }

    @Test
    public void markBarCleanSendsMarkModeTwo() throws Exception {
        MarkBarView bar = new MarkBarView(activity);
        // Eraser and then clean send two mark commands in that order, mode 1 and then mode 2, both
        // with a fully transparent color.
        bar.findViewById(R.id.mark_btn_eraser).performClick();
        bar.findViewById(R.id.mark_btn_clean).performClick();
        waitFor(() -> ReceiverDesktop.received.size() == 2);
        assertEquals("mark mode 1 color #00000000", ReceiverDesktop.received.get(0));
        assertEquals("mark mode 2 color #00000000", ReceiverDesktop.received.get(1));
    }

    @Test
    public void occupiedReceiverEndsInTheOccupiedNotice() throws Exception {
        // With -101 the receiver refuses the session, which must end in exactly one
        // out_of_limitation action.
        ReceiverDesktop.resultType = -101;
        List<String> actions = new CopyOnWriteArrayList<>();
        Disposable d = EventBus.observable(ActionMessage.class, "RemoteDesktopLogic.out_of_limitation").subscribe(a -> actions.add(a.getAction()));
        open().stopDecoding();
        waitFor(() -> actions.size() == 1);
        d.dispose();
    }
}
