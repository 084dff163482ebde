package com.renvivex.swstclient.module.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import android.widget.GridView;
import android.widget.TextView;

import com.renvivex.swstclient.AppConfig;
import com.renvivex.swstclient.module.base.api.http.IHttpServer;
import com.renvivex.swstclient.module.photo.activity.PhotoActivity;
import com.renvivex.swstclient.module.photo.activity.PhotoListActivity;
import com.renvivex.swstclient.module.photo.fragment.PhotoChartFragment;
import com.renvivex.swstclient.module.photo.model.Photo;
import com.renvivex.swstclient.module.photo.view.ZoomImageView;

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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.AppHolder;
import relay.RelayServer;
import receiver.Receiver;
import receiver.ReceiverAv;
import receiver.ReceiverMedia;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    /** The emulated MediaStore images: rows {id, file, bucket, dateAdded}. */
    public static class Images extends ContentProvider {
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                File file = (File) row[1];
                cursor.addRow(new Object[]{row[0], file.getName().replace(".jpg", ""), row[3], file.getPath(),
                        row[2], file.length()});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            for (Object[] row : ROWS) {
                if ((long) row[0] == ContentUris.parseId(uri)) {
                    try {
                        return ParcelFileDescriptor.open((File) row[1], ParcelFileDescriptor.MODE_READ_ONLY);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            return null;
        }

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
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private File photo(String name, int size) throws Exception {
        File file = new File(dir, name);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 7 + name.length());
        }
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** Adds a MediaStore row; Robolectric cannot close a provider's file descriptor on Java 17, so its bytes are given directly. */
    private static void row(long id, File file, String bucket, long date) {
        Images.ROWS.add(new Object[]{id, file, bucket, date});
        shadowOf(AppHolder.getInstance().getContext().getContentResolver()).registerInputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), () -> {
                    try {
                        return Files.newInputStream(file.toPath());
                    } catch (java.io.IOException e) {
                        throw new IllegalStateException(e);
                    }
                });
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("photos").toFile();
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        Images.ROWS.clear();
        ReceiverMedia.PULLED.clear();
        receiver = new Receiver("Room");
        int port = ((InetSocketAddress) receiver.start(0).localAddress()).getPort();
        AppHolder.getInstance().getConnection().connectTo("127.0.0.1", port, true, 2);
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
        URL url = new URL("http://127.0.0.1:" + server.getListeningPort() + file.toURI().getRawPath());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = url.openStream()) {
            in.transferTo(body);
        }
        assertArrayEquals(Files.readAllBytes(file.toPath()), body.toByteArray());
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // Restarted by content uri (no path), as when an item is reopened.
        server.stopServer();
        row(4, file, "Camera", 0);
        server.bindPlayObjectWithoutPath(new Photo(4, "a b", 0, "", "Camera", file.length()), 3);
        server.start();
        assertEquals(100000L, ReceiverMedia.pull("http://127.0.0.1:" + server.getListeningPort() + "/content"));
        AppHolder.getHttpServerFactory().stopServer("test/server");
        assertFalse(server.isAlive());
        assertFalse(AppHolder.getHttpServerFactory().hasServer("test/server"));
    }

    @Test
    public void albumsListAndAPhotoIsShownOnTheReceiver() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        row(1, photo("sea.jpg", 3000), "Camera", now);
        row(2, photo("sun.jpg", 5000), "Camera", now - 10);
        row(3, photo("cat.jpg", 700), "Pets", now - 20);
        PhotoListActivity list = open(PhotoListActivity.class, null);
        TextView title = list.findViewById(R.id.photo_title_textView);
        waitFor(() -> "Camera(2)".equals(title.getText().toString()));
        GridView grid = list.findViewById(R.id.photo_chart_gridView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        grid.performItemClick(null, 1, 1);
        Intent intent = shadowOf(list).getNextStartedActivity();
        PhotoActivity activity = open(PhotoActivity.class, intent);
        waitFor(() -> ReceiverMedia.PULLED.contains(5000L));
        waitFor(() -> activity.findViewById(R.id.photo_load_layer).getVisibility() != android.view.View.VISIBLE);

        ReceiverMedia.view(0.5, 0.5, 2, 90);
        ZoomImageView view = activity.findViewById(R.id.photo_viewPager).findViewById(1);
        waitFor(() -> view.getmRotation() == 90f);
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.photo_viewPager)).setCurrentItem(0);
        waitFor(() -> ReceiverMedia.PULLED.contains(3000L));
        activity.findViewById(R.id.photo_back_imageView).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(AppHolder.getHttpServerFactory().hasServer(PhotoActivity.SERVER_TAG));
    }

    @Test
    public void acrossNetworksThePhotoIsPulledThroughTheRelay() throws Exception {
        row(1, photo("sea.jpg", 3000), "Camera", 0);
        AppConfig.getInstance().setInSameNetwork(false);
        AppConfig.getInstance().setLcxEnabled(true);
        RelayServer relay = new RelayServer(0);
        ReceiverAv.relayPort = relay.getPort();
        try {
            PhotoListActivity list = open(PhotoListActivity.class, null);
            PhotoActivity.launch(list, 0, new ArrayList<>(List.of(new Photo(1, "sea", 0, Images.ROWS.get(0)[1].toString(),
                    "Camera", 3000))));
            PhotoActivity activity = open(PhotoActivity.class, shadowOf(list).getNextStartedActivity());
            waitFor(() -> ReceiverMedia.PULLED.contains(3000L));
            assertTrue(relay.hasClient());
            waitFor(() -> activity.findViewById(R.id.photo_load_layer).getVisibility() != android.view.View.VISIBLE);
        } finally {
            relay.stop();
            AppConfig.getInstance().setLcxEnabled(false);
        }
    }

    @Test
    public void cancellingTheUploadReachesItsLogic() throws Exception {
        PhotoListActivity list = open(PhotoListActivity.class, null);
        PhotoChartFragment chart = (PhotoChartFragment) list.getSupportFragmentManager().findFragmentByTag("char_fragment");
        String tag = PhotoChartFragment.class.getName() + "/server";
        AppHolder.getHttpServerFactory().getServer(tag);
        chart.onCancelRequest();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppHolder.getHttpServerFactory().hasServer(tag));
        assertTrue(list.isFinishing());
    }
}
