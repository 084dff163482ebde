/*
 * Tests document sharing with a local Receiver and a fake media store backed by a temporary
 * directory. setUp points MediaStoreProvider at a fresh directory and registers it under the
 * MediaStore authority, so the app's queries and opened URIs resolve to files the test writes with
 * document(). An upload is checked in two ways: the MD5 in the DocumentUpload message must match
 * one computed here, and ReceiverMedia must record the expected byte count when it pulls the file.
 * The last test sends files the other way and checks the DocumentTransfer reply.
 */
package com.renvivex.swstclient.module.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;

import com.renvivex.obvara.protocol.DocumentTransfer;
import com.renvivex.obvara.protocol.DocumentUpload;
import com.renvivex.obvara.protocol.Message;
import com.renvivex.swstclient.AppConfig;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.document.activity.DocumentListActivity;
import com.renvivex.swstclient.module.document.helper.DocumentHelper;
import com.renvivex.swstclient.module.document.logic.DocumentLogic;
import com.renvivex.swstclient.module.network.util.MessageUtil;
import com.renvivex.swstclient.start.MediaStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import adapter.DocumentAdapter;
import app.AppHolder;
import receiver.Receiver;
import receiver.ReceiverDocument;
import receiver.ReceiverMedia;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class DocumentTest {
    private Receiver receiver;
    private File dir;

    /**
     * Fills the file with bytes (i*7 + name length) cut to a byte, so the content is fixed for a
     * given name and size; for "report.pdf" byte 0 is 10 and byte 1 is 17.
     */
    private File document(String name, int size) throws Exception {
        File file = new File(dir, name);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 7 + name.length());
        }
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Returns the lowercase hex MD5 of the whole file, two digits per byte, for comparison with
     * the hash the app sends.
     */
    private static String md5(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Runs up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds, then
     * asserts the condition.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Waits for and returns the first recorded message whose command id has the given low byte.
     * The & 0xFF ignores any higher bits, and the earliest match is always returned, so the list
     * must be cleared before a second message with the same id is expected.
     */
    private static Message received(int id) throws InterruptedException {
        waitFor(() -> ReceiverDocument.RECEIVED.stream().anyMatch(m -> (m.getCommandId() & 0xFF) == id));
        return ReceiverDocument.RECEIVED.stream().filter(m -> (m.getCommandId() & 0xFF) == id).findFirst().get();
    }

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("docs").toFile();
        // The provider reads this static root; it is set before registration so every lookup
        // resolves inside this test's directory.
        MediaStoreProvider.root = dir;
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        DocumentHelper.getInstance().reset();
        ReceiverDocument.RECEIVED.clear();
        ReceiverMedia.PULLED.clear();
        receiver = new Receiver("Room");
        int port = ((InetSocketAddress) receiver.start(0).localAddress()).getPort();
        AppHolder.getInstance().getConnection().connectTo("127.0.0.1", port, true, 2);
        // Sets these two flags in the shared AppConfig singleton before every test.
        AppConfig.getInstance().setInSameNetwork(true);
        AppConfig.getInstance().setLcxEnabled(false);
    }

    @After
    public void tearDown() {
        receiver.stop();
    }

    @Test
    public void pickedDocumentIsServedAndPulledByTheReceiver() throws Exception {
        File file = document("report.pdf", 40000);
        DocumentListActivity activity = Robolectric.buildActivity(DocumentListActivity.class).setup().get();
        // On start the activity opens the system document picker, which Robolectric records
        // instead of showing.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());

        // Returning the file's URI as the picker result triggers an upload announcement (id 1)
        // carrying the file's MD5; the receiver then pulls all 40000 bytes and the activity
        // finishes.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(MediaStoreProvider.uriOf(file)));

        DocumentUpload upload = (DocumentUpload) received(1);
        assertEquals(md5(file), upload.getHash());
        waitFor(() -> ReceiverMedia.PULLED.contains(40000L));
        waitFor(activity::isFinishing);
    }

    @Test
    public void anEarlyUpdateIsShownAndTheListedDocumentIsUploadedWhenAsked() throws Exception {
        DocumentListActivity activity = Robolectric.buildActivity(DocumentListActivity.class).setup().get();
        StickyListHeadersListView list = activity.findViewById(R.id.document_list);
        // The file is written after the activity has started, so the list shows it only after the
        // change notification for the external files URI makes it query again.
        File file = document("slides.pptx", 3000);
        activity.getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        ((DocumentAdapter) list.getAdapter()).getView(0, null, new FrameLayout(activity)).performClick();
        assertEquals(md5(file), ((DocumentUpload) received(3)).getHash());
        assertEquals(md5(file), ((DocumentUpload) received(1)).getHash());
        waitFor(() -> ReceiverMedia.PULLED.contains(3000L));
        waitFor(activity::isFinishing);
    }

    @Test
    public void aSharedDocumentThatCannotBeCopiedClosesTheProgress() throws Exception {
        // The shared URI names a file that was never written, so copying it fails; the test
        // requires only that the upload progress view ends up GONE.
        Intent shared = new Intent(Intent.ACTION_VIEW).setData(MediaStoreProvider.uriOf(new File(dir, "gone.pdf")));
        DocumentListActivity activity = Robolectric.buildActivity(DocumentListActivity.class, shared).setup().get();
        waitFor(() -> activity.findViewById(R.id.upload_progress_view).getVisibility() == View.GONE);
    }

    @Test
    public void aFileFromTheReceiverSucceedsOnlyWhenTheWholeTotalArrived() throws Exception {
        DocumentLogic logic = new DocumentLogic();
        // Sends command (1, 13) and allows 300 ms before the receiver starts sending; the
        // DocumentLogic created above is what handles the incoming files.
        MessageUtil.sendCommand((byte) 1, (byte) 13);
        Thread.sleep(300);
        byte[] data = new byte[70000];
        // A marked last byte shows that the stored file was written all the way to its end.
        data[69999] = 9;
        ReceiverDocument.sendFile("notes.txt", data, data.length);
        // When all 70000 of the 70000 declared bytes arrive, the reply (id 7) reports result 0 and
        // size 70000.
        DocumentTransfer whole = (DocumentTransfer) received(7);
        assertEquals(0, whole.getResultType());
        assertEquals(70000, whole.getSize());
        assertEquals(9, Files.readAllBytes(new File(DeviceUtils.getDocumentDir(), "notes.txt").toPath())[69999]);

        // Cleared so that received(7) finds the new reply rather than the first one.
        ReceiverDocument.RECEIVED.clear();
        // Only 10 of the 20 declared bytes are sent, so the reply reports result -1 and the 10
        // bytes actually received.
        ReceiverDocument.sendFile("short.txt", new byte[10], 20);
        DocumentTransfer part = (DocumentTransfer) received(7);
        assertEquals(-1, part.getResultType());
        assertEquals(10, part.getSize());
        logic.removeObserver();
    }
}
