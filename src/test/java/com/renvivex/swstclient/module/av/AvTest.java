/*
 * Exercises the audio/video module end to end under Robolectric: media listing, playback start,
 * receiver commands and relay setup. A MediaProvider registered under the MediaStore authority
 * serves rows from two static lists and opens the files that media writes into a temp directory.
 * setUp resets those lists and the ReceiverAv queues, starts a local Receiver and connects to it;
 * nextAv and waitFor then pump the main looper while waiting on the receiver or on a condition.
 * play goes through AVListActivity so AVActivity is built from the exact Intent the app starts,
 * and tearDown stops the HTTP server and the shared logic so the next test begins without them.
 */
package com.renvivex.swstclient.module.av;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renvivex.obvara.protocol.AvTransmission;
import com.renvivex.obvara.protocol.AvVolume;
import com.renvivex.obvara.protocol.Message;
import com.renvivex.swstclient.AppConfig;
import com.renvivex.swstclient.module.av.activity.AVActivity;
import com.renvivex.swstclient.module.av.activity.AVListActivity;
import com.renvivex.swstclient.module.av.adapter.AudioListAdapter;
import com.renvivex.swstclient.module.av.logic.AvLogic;
import com.renvivex.swstclient.module.av.model.AudioInfo;
import com.renvivex.swstclient.module.av.model.MediaInfo;
import com.renvivex.swstclient.module.av.model.VideoInfo;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.DataAction;
import com.renvivex.swstclient.module.base.util.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.AppHolder;
import receiver.Receiver;
import receiver.ReceiverAv;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class AvTest {
    /** The emulated MediaStore: rows {id, file, title, mime, duration, dateAdded} per table. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so rows added by a test are seen by whatever provider instance Robolectric
         * creates; setUp clears both before each test.
         */
        static final List<Object[]> VIDEOS = new ArrayList<>();
        static final List<Object[]> AUDIOS = new ArrayList<>();

        /**
         * Any URI whose path lacks "video" falls to the audio table, so an unexpected URI is
         * served audio rows, not an error.
         */
        private static List<Object[]> table(Uri uri) {
            return uri.getPath().contains("video") ? VIDEOS : AUDIOS;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns follow the caller's projection, so every column the app asks for gets a
            // value in the same position.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : table(uri)) {
                File file = (File) row[1];
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        // Each name is mapped from the row array; size and display name come from
                        // the file, so they always match what media wrote.
                        case "_id": values[i] = row[0]; break;
                        case "_data": values[i] = file.getPath(); break;
                        case "title": values[i] = row[2]; break;
                        case "_display_name": values[i] = file.getName(); break;
                        case "_size": values[i] = file.length(); break;
                        case "mime_type": values[i] = row[3]; break;
                        case "duration": values[i] = row[4]; break;
                        case "date_added": values[i] = row[5]; break;
                        // Width and height are fixed at 1280x720 for every row, matching what
                        // video() sets on VideoInfo.
                        case "width": values[i] = 1280; break;
                        case "height": values[i] = 720; break;
                        // Any column not listed is returned as null instead of failing the query.
                        default: values[i] = null;
                    }
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            for (Object[] row : table(uri)) {
                // The row id is cast straight to long, so ids in the rows must be Long values such
                // as 1L; an Integer would throw ClassCastException.
                if ((long) row[0] == ContentUris.parseId(uri)) {
                    try {
                        // Opened read-only, since the app only needs to read the media bytes.
                        return ParcelFileDescriptor.open((File) row[1], ParcelFileDescriptor.MODE_READ_ONLY);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            // No matching id yields null, not an exception.
            return null;
        }

        /**
         * The remaining operations are no-ops, since the tests only query and open files.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Receiver receiver;
    private File dir;

    /**
     * Bytes follow i * 31 plus the name length, wrapping at a byte, so files with different name
     * lengths differ; for "beach.mp4" (length 9) they start 9, 40, 71. The file is exactly size
     * bytes, which the pull assertions compare against.
     */
    private File media(String name, int size) throws Exception {
        File file = new File(dir, name);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31 + name.length());
        }
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Up to 500 rounds of idling then sleeping 10 ms, about 5 seconds; the final assert turns a
     * timeout into a test failure.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Messages with other command ids are consumed and dropped, so calls must ask for ids in the
     * order the receiver gets them; the loop gives up after 500 polls of 20 ms, about 10 seconds.
     */
    private Message nextAv(int id) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Message m = ReceiverAv.RECEIVED.poll(20, TimeUnit.MILLISECONDS);
            if (m != null && m.getCommandId() == id) {
                return m;
            }
        }
        throw new AssertionError("no 3/" + id);
    }

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("media").toFile();
        // Registering under MediaStore.AUTHORITY makes content-resolver calls on MediaStore URIs
        // reach MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The provider lists and ReceiverAv fields are static, so without this clearing rows,
        // messages or a refusal code from an earlier test would leak in.
        MediaProvider.VIDEOS.clear();
        MediaProvider.AUDIOS.clear();
        ReceiverAv.RECEIVED.clear();
        ReceiverAv.PULLED.clear();
        ReceiverAv.transmissionResult = 0;
        receiver = new Receiver("Room");
        int port = ((InetSocketAddress) receiver.start(0).localAddress()).getPort();
        // The port comes from a receiver started on port 0, so each test gets a free port.
        AppHolder.getInstance().getConnection().connectTo("127.0.0.1", port, true, 2);
        // Default to the same network; the relay test turns this off.
        AppConfig.getInstance().setInSameNetwork(true);
    }

    @After
    public void tearDown() {
        AppHolder.getHttpServerFactory().stopServer("AVActivity/server");
        // sharedLogic outlives the activity, so it is unhooked and nulled here to keep the next
        // AVActivity from finding the old one.
        if (AVActivity.sharedLogic != null) {
            AVActivity.sharedLogic.removeObserver();
            AVActivity.sharedLogic = null;
        }
        receiver.stop();
    }

    private ActivityController<AVActivity> play(MediaInfo info) throws Exception {
        // Going through a real list activity makes AVActivity.start build its Intent exactly as
        // the app does.
        AVListActivity list = Robolectric.buildActivity(AVListActivity.class).setup().get();
        AVActivity.start(list, info, AVListActivity.REQUEST_PLAY);
        // Robolectric records the started Intent instead of launching it, so the test builds the
        // activity from that Intent itself.
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(AVActivity.class, intent).setup();
    }

    private VideoInfo video(long id, File file, int transcodeType) {
        VideoInfo info = new VideoInfo();
        info.setId(id);
        info.setPath(file.getPath());
        info.setDisplayName(file.getName());
        // The content URI ends in the id, so MediaProvider.openFile finds the row by that id, and
        // its path contains "video", so the video table is searched.
        info.setUri(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
        info.setDuration(120000);
        info.setSize(file.length());
        info.setWidth(1280);
        info.setHeight(720);
        info.setTranscodeType(transcodeType);
        return info;
    }

    @Test
    public void listsShowTheMediaStoreFilesAndTheSideBarJumpsToALetter() throws Exception {
        // date_added is in seconds, so the clock is divided by 1000; party is dated three days
        // (86400 * 3 seconds) earlier.
        long now = System.currentTimeMillis() / 1000;
        MediaProvider.VIDEOS.add(new Object[]{1L, media("beach.mp4", 300), "beach", "video/mp4", 5000L, now});
        MediaProvider.VIDEOS.add(new Object[]{2L, media("party.3gp", 200), "party", "video/3gpp", 7000L, now - 86400 * 3});
        MediaProvider.AUDIOS.add(new Object[]{3L, media("zebra.mp3", 50), "zebra", "audio/mpeg", 1000L, now});
        MediaProvider.AUDIOS.add(new Object[]{4L, media("apple.mp3", 60), "apple", "audio/mpeg", 1000L, now});
        MediaProvider.AUDIOS.add(new Object[]{5L, media("北京.mp3", 70), "北京", "audio/mpeg", 1000L, now});
        Intent intent = new Intent().putExtra("key_video_pattern", 0);
        intent.setClassName("com.renvivex.swstclient", AVListActivity.class.getName());
        ActivityController<AVListActivity> list = Robolectric.buildActivity(AVListActivity.class, intent).setup();
        AVListActivity activity = list.get();

        StickyListHeadersListView videos = activity.findViewById(R.id.video_list_stickyListHeadersListView);
        waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 2);
        VideoInfo first = (VideoInfo) videos.getAdapter().getItem(0);
        assertEquals("beach.mp4", first.getName());
        assertEquals(0, first.getTranscodeType());
        // The mp4 is expected to need no transcoding (type 0) and the 3gp to need it (type 1).
        assertEquals(1, ((VideoInfo) videos.getAdapter().getItem(1)).getTranscodeType());
        // the chosen pattern stays when the list is loaded again (as on returning from playback)
        activity.findViewById(R.id.av_pattern_button).performClick();
        Object preview = videos.getAdapter();
        // pause then resume reloads the list, so the adapter changing to the preview type shows
        // the pattern picked by the click survived the reload.
        list.pause().resume();
        waitFor(() -> videos.getAdapter() != preview);
        assertTrue(videos.getAdapter() instanceof com.renvivex.swstclient.module.av.adapter.VideoPreviewAdapter);

        activity.findViewById(R.id.av_audio_tab).performClick();
        ListView audios = activity.findViewById(R.id.audio_listView);
        // Three audio rows are added, so the wait ends once all three are listed.
        waitFor(() -> audios.getAdapter() != null && audios.getAdapter().getCount() == 3);
        ListAdapter adapter = audios.getAdapter();
        assertEquals("apple.mp3", ((AudioInfo) adapter.getItem(0)).getName());
        // The test expects names sorted by sort letter: apple first, 北京 under "B" at position 1,
        // zebra at position 2.
        assertEquals("B", ((AudioInfo) adapter.getItem(1)).getSortLetter());
        assertEquals(2, ((AudioListAdapter) adapter).getPositionForSection('Z'));
        // 'Z' maps to zebra's position 2, while a letter no entry has, 'K', yields -1.
        assertEquals(-1, ((AudioListAdapter) adapter).getPositionForSection('K'));
    }

    @Test
    public void listsFollowLaterLoads() throws Exception {
        // Only an audio row exists at first, so the video fragment should show its empty view and
        // the audio side bar should show.
        MediaProvider.AUDIOS.add(new Object[]{3L, media("zebra.mp3", 50), "zebra", "audio/mpeg", 1000L, 0L});
        ActivityController<AVListActivity> list = Robolectric.buildActivity(AVListActivity.class).setup();
        androidx.fragment.app.FragmentManager fragments = list.get().getSupportFragmentManager();
        View audio = fragments.findFragmentByTag("audio").getView();
        View videoEmpty = fragments.findFragmentByTag("video").getView().findViewById(R.id.document_list_empty_view);
        waitFor(() -> videoEmpty.getVisibility() == View.VISIBLE);
        waitFor(() -> audio.findViewById(R.id.audio_sideBar).getVisibility() == View.VISIBLE);

        // a later load brings a video and takes the audio away
        MediaProvider.VIDEOS.add(new Object[]{1L, media("beach.mp4", 300), "beach", "video/mp4", 5000L, 0L});
        // The removed row is kept so the same object can be added back below.
        Object[] zebra = MediaProvider.AUDIOS.remove(0);
        list.pause().resume();
        // After the reload the video list has a row, so its empty view goes, and the audio list
        // and side bar both hide now that no audio is left.
        waitFor(() -> videoEmpty.getVisibility() == View.GONE);
        waitFor(() -> audio.findViewById(R.id.audio_listView).getVisibility() == View.GONE
                && audio.findViewById(R.id.audio_sideBar).getVisibility() == View.GONE);
        // the audio comes back on the next load
        MediaProvider.AUDIOS.add(zebra);
        list.pause().resume();
        waitFor(() -> audio.findViewById(R.id.audio_listView).getVisibility() == View.VISIBLE
                && audio.findViewById(R.id.document_list_empty_view).getVisibility() == View.GONE);
    }

    @Test
    public void aSourceWhoseCopyCannotBeNamedIsKept() throws Exception {
        // The name has no extension; with transcode type 1 the test expects the activity to finish
        // while the source file is left in place.
        File file = media("party", 100);
        MediaProvider.VIDEOS.add(new Object[]{2L, file, "party", "video/3gpp", 1000L, 0L});
        AVActivity activity = play(video(2, file, 1)).get();
        waitFor(activity::isFinishing);
        assertTrue(file.exists());
    }

    @Test
    public void playPullsTheFileAndControlsReachTheReceiver() throws Exception {
        File file = media("beach.mp4", 5000);
        MediaProvider.VIDEOS.add(new Object[]{1L, file, "beach", "video/mp4", 120000L, 0L});
        ActivityController<AVActivity> controller = play(video(1, file, 0));
        AVActivity activity = controller.get();

        // Command 1 is the first message expected at the receiver once playback starts.
        assertEquals(1, nextAv(1).getCommandId());
        // The receiver reports the byte count it pulled; it must be the full 5000 bytes media
        // wrote.
        assertEquals(5000L, (long) ReceiverAv.PULLED.poll(10, TimeUnit.SECONDS));
        waitFor(() -> AvLogic.transmitted);

        activity.findViewById(R.id.video_control_imageView).performClick();
        // The control click is expected to send command 3; only its arrival is checked.
        nextAv(3);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // One volume-up press is expected to send command 4 carrying volume 1.
        assertEquals(1, ((AvVolume) nextAv(4)).getVolume());

        // After this receiver state is pushed, the seek bar is expected to reach its end and
        // AvLogic.playState to be 1.
        ReceiverAv.state(109);
        android.widget.SeekBar seekBar = activity.findViewById(R.id.seekBar);
        waitFor(() -> seekBar.getProgress() == seekBar.getMax());
        assertEquals(1, AvLogic.playState);

        // back while playing leaves the media playing; the menu's exit (same action class) stops it
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(AVActivity.RESULT_PLAYING, shadowOf(activity).getResultCode());
        // Destroying the activity while playing must leave the AV session running; only the exit
        // action posted next stops it, sending command 6.
        controller.destroy();
        assertTrue(AppConfig.getInstance().isAvRunning());
        EventBus.getInstance().post(new DataAction("AVLogic.action_av_exit"));
        nextAv(6);
        assertFalse(AppConfig.getInstance().isAvRunning());
    }

    @Test
    public void refusedFourKVideoShowsTheReason() throws Exception {
        // A nonzero result makes the receiver refuse the transmission; here -120 is expected to
        // bring up the 4K refusal dialog.
        ReceiverAv.transmissionResult = -120;
        File file = media("big.mp4", 100);
        MediaProvider.VIDEOS.add(new Object[]{1L, file, "big", "video/mp4", 1000L, 0L});
        AVActivity activity = play(video(1, file, 0)).get();
        nextAv(1);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.reason_for_refuse_4k_video),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing was pulled, so the refused file was never fetched.
        assertTrue(ReceiverAv.PULLED.isEmpty());
    }

    @Test
    public void transcodeWritesAnMp4IntoTheMediaDirAndPlaysThatFile() throws Exception {
        File file = media("party.3gp", 100);
        MediaProvider.VIDEOS.add(new Object[]{2L, file, "party", "video/3gpp", 1000L, 0L});
        play(video(2, file, 1));
        // The transcoded copy keeps the source name but lives in the media dir; the transmission
        // URL must point to it, not to the source.
        File out = new File(DeviceUtils.getMediaDir(), "party.3gp");
        assertEquals(out.getPath(), ((AvTransmission) nextAv(1)).getUrl());
        // The pulled length is compared with the copy's size, not the 100-byte source.
        assertEquals(out.length(), (long) ReceiverAv.PULLED.poll(10, TimeUnit.SECONDS));
    }
    @Test
    public void acrossNetworksTheRelayIsAskedForAndStartedBeforeTheTransmission() throws Exception {
        AppConfig.getInstance().setInSameNetwork(false);
        AppConfig.getInstance().setLcxEnabled(true);
        try (ServerSocket relay = new ServerSocket(0)) {
            // The receiver is told where the relay listens, so it can hand that address back to
            // the client.
            ReceiverAv.relayPort = relay.getLocalPort();
            File file = media("beach.mp4", 100);
            MediaProvider.VIDEOS.add(new Object[]{1L, file, "beach", "video/mp4", 1000L, 0L});
            play(video(1, file, 0));
            // Command 15 is the relay request the client is expected to send before any
            // transmission.
            nextAv(15);
            // The relay address reaches the logic on the main thread, which runs while the test waits.
            relay.setSoTimeout(100);
            Socket client = null;
            // Each accept waits at most 100 ms; a timeout idles the main looper so the client can
            // act on the relay address, for up to 100 tries, about 10 seconds.
            for (int i = 0; i < 100 && client == null; i++) {
                try {
                    client = relay.accept();
                } catch (SocketTimeoutException e) {
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            assertNotNull(client);
            String hello = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
            assertTrue(hello, hello.startsWith("CLIENT "));
            // Nothing has reached the receiver yet, showing the transmission waits until the relay
            // answers.
            assertTrue(ReceiverAv.RECEIVED.isEmpty());
            // The relay's reply releases the client, after which command 1 must arrive.
            client.getOutputStream().write("OK\n".getBytes());
            nextAv(1);
            client.close();
        } finally {
            // Reset in finally so a failing assertion does not leave the relay enabled for later
            // tests.
            AppConfig.getInstance().setLcxEnabled(false);
        }
    }
}
