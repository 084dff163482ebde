/*
 * Drives the photo module end to end under Robolectric. Each test fills a temporary folder that
 * MediaStoreProvider serves as the phone's media store and connects the app to a local Receiver.
 * It then opens the list and viewer activities, or uses the HTTP server directly. The receiver
 * side tells photos apart by byte length, because ReceiverMedia.PULLED records the size of each
 * body it pulled. setUp must run first so the provider root points at this test's folder, and
 * photo() must run before row(), which moves the file into its album folder and registers its
 * content stream.
 */
package com.renvivex.swstclient.module.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.renvivex.swstclient.AppConfig;
import com.renvivex.swstclient.module.base.api.http.IHttpServer;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.photo.activity.PhotoActivity;
import com.renvivex.swstclient.module.photo.activity.PhotoListActivity;
import com.renvivex.swstclient.module.photo.adapter.PhotoAlbumAdapter;
import com.renvivex.swstclient.module.photo.fragment.PhotoChartFragment;
import com.renvivex.swstclient.module.photo.model.Album;
import com.renvivex.swstclient.module.photo.model.Photo;
import com.renvivex.swstclient.module.photo.view.ZoomImageView;
import com.renvivex.swstclient.start.MediaStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.AppHolder;
import event.PhotoEvent;
import relay.RelayServer;
import receiver.Receiver;
import receiver.ReceiverAv;
import receiver.ReceiverMedia;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    /**
     * Started fresh in setUp on a free port; the app's connection is pointed at it.
     */
    private Receiver receiver;
    private File dir;
    /**
     * Controllers of every activity this test opened, so tearDown can destroy them even when an
     * assertion fails midway.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start and resume, so the returned activity already has its views.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private File photo(String name, int size) throws Exception {
        File file = new File(dir, name);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // Bytes come from the index and the name's length, so same-size files with different
            // names differ; for "a b.jpg" (7 characters) they start 7, 14, 21. Each test picks
            // distinct sizes so PULLED shows which photo arrived.
            bytes[i] = (byte) (i * 7 + name.length());
        }
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Puts the photo in its album folder of the phone's storage, as taken at date (seconds); Robolectric cannot close a provider's file descriptor on Java 17, so its bytes are given directly. */
    private static File row(File photo, String bucket, long date) {
        // The album is a folder under the provider root; bucket "Camera" puts sea.jpg at
        // root/Camera/sea.jpg.
        File file = new File(new File(MediaStoreProvider.root, bucket), photo.getName());
        file.getParentFile().mkdirs();
        // Moving rather than copying frees the name in the root, so a later photo() call with the
        // same name writes a new file. The date is turned into milliseconds, so date 1 gives 1000.
        assertTrue(photo.renameTo(file) && file.setLastModified(date * 1000));
        shadowOf(AppHolder.getInstance().getContext().getContentResolver()).registerInputStreamSupplier(
                MediaStoreProvider.uriOf(file), () -> {
                    try {
                        return Files.newInputStream(file.toPath());
                    } catch (java.io.IOException e) {
                        // The supplier cannot throw a checked exception, so the IOException is
                        // rethrown unchecked.
                        throw new IllegalStateException(e);
                    }
                });
        return file;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of running pending main-thread work and then sleeping 10 ms, about five
        // seconds, stopping as soon as the condition holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks once more, so a timeout fails here with the condition still false.
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        // A new folder per test keeps earlier tests' photos out of the store.
        dir = Files.createTempDirectory("photos").toFile();
        MediaStoreProvider.root = dir;
        // The root is set first, then the provider is registered under the MediaStore authority,
        // so the app's MediaStore queries reach this folder.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // PULLED is static and survives between tests, so it is emptied before this one.
        ReceiverMedia.PULLED.clear();
        receiver = new Receiver("Room");
        // Port 0 lets the system choose a free port, which is read back from the bound address.
        int port = ((InetSocketAddress) receiver.start(0).localAddress()).getPort();
        AppHolder.getInstance().getConnection().connectTo("127.0.0.1", port, true, 2);
        // Tests take the same-network path unless they switch it, as the relay test does.
        AppConfig.getInstance().setInSameNetwork(true);
    }

    @After
    public void tearDown() {
        opened.forEach(ActivityController::destroy);
        receiver.stop();
    }

    @Test
    public void serverServesTheBoundFileWithProgress() throws Exception {
        File file = photo("a b.jpg", 100000);
        IHttpServer server = AppHolder.getHttpServerFactory().getServer("test/server");
        List<Integer> progress = new CopyOnWriteArrayList<>();
        server.bindPlayObject(file.getPath(), file.getName(), 3);
        server.setProgressListener(progress::add);
        server.start();
        // The space in the name is percent-encoded by getRawPath, so the server has to map %20
        // back to the bound file.
        URL url = new URL("http://127.0.0.1:" + server.getListeningPort() + file.toURI().getRawPath());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = url.openStream()) {
            in.transferTo(body);
        }
        assertArrayEquals(Files.readAllBytes(file.toPath()), body.toByteArray());
        // Once the whole 100000-byte body has been read, the last reported progress must be 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // Restarted by content uri (no path), as when an item is reopened.
        server.stopServer();
        // row moves the file into Camera, which gives it a content uri and a provider id.
        File stored = row(file, "Camera", 1);
        server.bindPlayObjectWithoutPath(new Photo(MediaStoreProvider.idOf(stored), "a b", 0, "", "Camera", stored.length()), 3);
        server.start();
        // pull returns the body length, which must equal the file's 100000 bytes even though no
        // file path was bound.
        assertEquals(100000L, ReceiverMedia.pull("http://127.0.0.1:" + server.getListeningPort() + "/content"));
        // Stopping through the factory must both stop the server and drop its tag.
        AppHolder.getHttpServerFactory().stopServer("test/server");
        assertFalse(server.isAlive());
        assertFalse(AppHolder.getHttpServerFactory().hasServer("test/server"));
    }

    @Test
    public void albumsListAndAPhotoIsShownOnTheReceiver() throws Exception {
        // Dates are in seconds, 10 s apart, so their order within an album is fixed.
        long now = System.currentTimeMillis() / 1000;
        row(photo("sea.jpg", 3000), "Camera", now);
        row(photo("sun.jpg", 5000), "Camera", now - 10);
        row(photo("cat.jpg", 700), "Pets", now - 20);
        PhotoListActivity list = open(PhotoListActivity.class, null);
        TextView title = list.findViewById(R.id.photo_title_textView);
        // Camera holds two photos and Pets one; the title is expected to name Camera with its
        // count, 2.
        waitFor(() -> "Camera(2)".equals(title.getText().toString()));
        GridView grid = list.findViewById(R.id.photo_chart_gridView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        // Position 1 is expected to be sun.jpg (5000 bytes), because sea.jpg is dated 10 s later
        // and comes first.
        grid.performItemClick(null, 1, 1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        PhotoActivity activity = open(PhotoActivity.class, intent);
        waitFor(() -> ReceiverMedia.PULLED.contains(5000L));
        // The loading layer hides once the viewer has finished loading the photo.
        waitFor(() -> activity.findViewById(R.id.photo_load_layer).getVisibility() != android.view.View.VISIBLE);

        // The receiver sends a view change; its rotation, 90, must reach the ZoomImageView found
        // by view id 1.
        ReceiverMedia.view(0.5, 0.5, 2, 90);
        ZoomImageView view = activity.findViewById(R.id.photo_viewPager).findViewById(1);
        waitFor(() -> view.getmRotation() == 90f);
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.photo_viewPager)).setCurrentItem(0);
        // Paging back to position 0 must pull sea.jpg, which is 3000 bytes.
        waitFor(() -> ReceiverMedia.PULLED.contains(3000L));
        activity.findViewById(R.id.photo_back_imageView).performClick();
        assertTrue(activity.isFinishing());
        // Leaving the viewer must remove its HTTP server from the factory.
        assertFalse(AppHolder.getHttpServerFactory().hasServer(PhotoActivity.SERVER_TAG));
    }

    @Test
    public void theFirstAlbumRowShowsChangedAlbums() {
        FrameLayout parent = new FrameLayout(AppHolder.getInstance().getContext());
        PhotoAlbumAdapter adapter = new PhotoAlbumAdapter(parent.getContext(), List.of(new Album("Camera"), new Album("Pets")), new HashMap<>());
        // Binding position 0 creates the row, which is then passed back as the recycled view.
        View row = adapter.getView(0, null, parent);
        adapter.setAlbums(List.of(new Album("Pets"), new Album("Camera")));
        adapter.getView(0, row, parent);
        // The recycled row must show the new first album, Pets, with 0 photos, and not the Camera
        // text it held before.
        assertEquals("Pets(0)", ((TextView) row.findViewById(R.id.item_popup_textView)).getText().toString());
    }

    @Test
    public void photosOfTheSameNameInTwoAlbumsAreEachShown() throws Exception {
        // Both files are named sea.jpg; their sizes, 3000 and 5000, show which album's file was
        // pulled.
        File sea = row(photo("sea.jpg", 3000), "Camera", 2);
        File trip = row(photo("sea.jpg", 5000), "Trips", 1);
        PhotoListActivity list = open(PhotoListActivity.class, null);
        // launch gets the photo list directly, with position 0 first, and records a start intent
        // on the list activity.
        PhotoActivity.launch(list, 0, new ArrayList<>(List.of(
                new Photo(MediaStoreProvider.idOf(sea), "sea", 0, sea.toString(), "Camera", 3000),
                new Photo(MediaStoreProvider.idOf(trip), "sea", 0, trip.toString(), "Trips", 5000))));
        PhotoActivity activity = open(PhotoActivity.class, shadowOf(list).getNextStartedActivity());
        waitFor(() -> ReceiverMedia.PULLED.contains(3000L));
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.photo_viewPager)).setCurrentItem(1);
        waitFor(() -> ReceiverMedia.PULLED.contains(5000L));
    }

    @Test
    public void aGridEmptiedByALaterListShowsNoPhotoAndBackLeavesAnEmptyAlbumList() throws Exception {
        PhotoListActivity empty = open(PhotoListActivity.class, null);
        // With the store empty, the title opens the album choice, and two back presses must then
        // finish the activity.
        empty.findViewById(R.id.id_photo_title_container).performClick();
        empty.onBackPressed();
        empty.onBackPressed();
        assertTrue(empty.isFinishing());

        row(photo("sea.jpg", 3000), "Camera", 1);
        PhotoListActivity list = open(PhotoListActivity.class, null);
        GridView grid = list.findViewById(R.id.photo_chart_gridView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // A later photo-list event with no photos must replace the one-photo grid.
        EventBus.getInstance().post(new PhotoEvent(PhotoEvent.ACTION_PHOTO_LIST, new ArrayList<Photo>()));
        waitFor(() -> grid.getAdapter().getCount() == 0);
    }

    @Test
    public void acrossNetworksThePhotoIsPulledThroughTheRelay() throws Exception {
        File sea = row(photo("sea.jpg", 3000), "Camera", 1);
        // Across networks with Lcx enabled, the photo is expected to travel through the relay;
        // ReceiverAv.relayPort tells the receiver where the relay listens.
        AppConfig.getInstance().setInSameNetwork(false);
        AppConfig.getInstance().setLcxEnabled(true);
        RelayServer relay = new RelayServer(0);
        ReceiverAv.relayPort = relay.getPort();
        try {
            PhotoListActivity list = open(PhotoListActivity.class, null);
            PhotoActivity.launch(list, 0, new ArrayList<>(List.of(new Photo(MediaStoreProvider.idOf(sea), "sea", 0, sea.toString(),
                    "Camera", 3000))));
            PhotoActivity activity = open(PhotoActivity.class, shadowOf(list).getNextStartedActivity());
            waitFor(() -> ReceiverMedia.PULLED.contains(3000L));
            // hasClient confirms that the relay carried the transfer.
            assertTrue(relay.hasClient());
            waitFor(() -> activity.findViewById(R.id.photo_load_layer).getVisibility() != android.view.View.VISIBLE);
        } finally {
            relay.stop();
            // setInSameNetwork stays false here, because setUp sets it back to true before every
            // test.
            AppConfig.getInstance().setLcxEnabled(false);
        }
    }

    @Test
    public void cancellingTheUploadReachesItsLogic() throws Exception {
        PhotoListActivity list = open(PhotoListActivity.class, null);
        PhotoChartFragment chart = (PhotoChartFragment) list.getSupportFragmentManager().findFragmentByTag("char_fragment");
        String tag = PhotoChartFragment.class.getName() + "/server";
        // getServer creates a server under the fragment's tag, so the cancel has one to remove.
        AppHolder.getHttpServerFactory().getServer(tag);
        chart.onCancelRequest();
        // Runs the main-thread work posted by the cancel before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppHolder.getHttpServerFactory().hasServer(tag));
        assertTrue(list.isFinishing());
    }
}
