/*
 * Robolectric tests of the downloader against a local CloudServer that holds a 300,000-byte random
 * file. Each test starts a download through the Downloader singleton with a Run listener, which
 * records event names and releases its latch on complete or cancel, then checks the saved file and
 * the listener's events. The cases are a full download, a cancel followed by a resume that fetches
 * only the rest, an absent file, and a raw socket server that checks connection reuse and a body
 * shorter than the probed size.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvivex.downloader.Downloader;
import com.renvivex.downloader.errors.DownloadError;
import com.renvivex.downloader.errors.InvalidResourceError;
import com.renvivex.downloader.errors.IoError;
import com.renvivex.downloader.model.DownloadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CloudServer cloud;
    private final byte[] content = new byte[300_000];

    @Before
    public void setUp() throws Exception {
        // Seed 7 makes the content the same on every run.
        new Random(7).nextBytes(content);
        File data = tmp.newFolder("cloud");
        Files.write(new File(data, "app.apk").toPath(), content);
        cloud = new CloudServer(0, data.toPath());
        // The downloader is set up with Robolectric's application before each test.
        Downloader.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private static class Run implements DownloadTask.DownloadListener {
        /**
         * A CopyOnWriteArrayList, because events are added on the downloader's thread while the
         * test thread reads them.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        final CountDownLatch end = new CountDownLatch(1);
        final boolean cancelOnProgress;
        DownloadError error;

        Run(boolean cancelOnProgress) {
            this.cancelOnProgress = cancelOnProgress;
        }

        public void onError(DownloadInfo info, DownloadError error) { this.error = error; events.add("error"); }
        public void onProgress(DownloadInfo info) {
            events.add("progress");
            // Cancels at the first progress report, and again at any later one, so the file stops
            // partway.
            if (cancelOnProgress) Downloader.getInstance().cancel(info.getKey());
        }
        public void onComplete(DownloadInfo info) { events.add("complete"); end.countDown(); }
        public void onCancel(DownloadInfo info) { events.add("cancel"); end.countDown(); }
        public void onStart(DownloadInfo info) { events.add("start"); }
        public void onDownloaded(DownloadInfo info) { events.add("downloaded"); }
    }

    private Run download(DownloadInfo info, boolean cancelOnProgress) throws Exception {
        Run run = new Run(cancelOnProgress);
        // A run that just ended leaves the downloader's table on its worker thread a moment later.
        boolean started = Downloader.getInstance().download(info, run);
        // Up to 50 retries, 20 ms apart or about one second in all, for download to accept the
        // info again.
        for (int i = 0; i < 50 && !started; i++) {
            Thread.sleep(20);
            started = Downloader.getInstance().download(info, run);
        }
        assertTrue(started);
        // Waits at most 20 seconds for onComplete or onCancel to release the latch.
        assertTrue(run.end.await(20, TimeUnit.SECONDS));
        return run;
    }

    @Test
    public void downloadsFileWithProgress() throws Exception {
        File target = new File(tmp.getRoot(), "app.apk");
        DownloadInfo info = new DownloadInfo(cloud.url() + "app.apk", target.getPath());
        Run run = download(info, false);
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
        // The same state is expected after the resumed download in the next test.
        assertEquals(101, info.getState());
        assertTrue(run.events.containsAll(Arrays.asList("start", "progress", "downloaded")));
        // complete must be the last of all recorded events.
        assertEquals("complete", run.events.get(run.events.size() - 1));
    }

    @Test
    public void cancelledDownloadResumesWithRange() throws Exception {
        File target = new File(tmp.getRoot(), "app.apk");
        DownloadInfo info = new DownloadInfo(cloud.url() + "app.apk", target.getPath());
        Run first = download(info, true);
        long done = info.getCurrentSize();
        assertTrue(first.events.contains("cancel"));
        assertFalse(first.events.contains("complete"));
        // The cancel must have come partway: some bytes saved, but fewer than all 300,000.
        assertTrue(done > 0 && done < content.length);
        // Mark the saved part: a resume asks only for the rest, so the mark stays.
        byte[] mark = new byte[(int) done];
        Arrays.fill(mark, (byte) 0x55);
        // Mode rw writes from position 0 without truncating, so the file keeps its partial length.
        try (RandomAccessFile file = new RandomAccessFile(target, "rw")) {
            file.write(mark);
        }
        Run second = download(info, false);
        byte[] saved = Files.readAllBytes(target.toPath());
        assertArrayEquals(mark, Arrays.copyOf(saved, (int) done));
        // The tail must match the content from done onward, which also pins the file length to
        // 300,000.
        assertArrayEquals(Arrays.copyOfRange(content, (int) done, content.length), Arrays.copyOfRange(saved, (int) done, saved.length));
        assertTrue(second.events.contains("downloaded"));
        assertEquals(101, info.getState());
    }

    @Test
    public void refusesAnswerOtherThan200Or206() throws Exception {
        DownloadInfo info = new DownloadInfo(cloud.url() + "missing.apk", new File(tmp.getRoot(), "m.apk").getPath());
        Run run = download(info, false);
        assertTrue(run.error instanceof InvalidResourceError);
        assertFalse(run.events.contains("downloaded"));
        // No bytes may be counted for the refused file.
        assertEquals(0, info.getCurrentSize());
    }

    @Test
    public void sizeProbeHandsBackItsConnectionAndShortStreamIsAnError() throws Exception {
        // Each answer goes out in one write: 8 bytes to the size probe, then only 4 to the download.
        AtomicInteger connections = new AtomicInteger(), gets = new AtomicInteger();
        Run run = new Run(false);
        // Port 0 lets the system choose a free port; the socket listens on loopback only and
        // closes at the end of the try.
        try (ServerSocket server = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    // Accepts until the server socket closes, which raises the IOException that
                    // ends this thread; each connection is served on its own thread.
                    while (true) {
                        Socket socket = server.accept();
                        connections.incrementAndGet();
                        new Thread(() -> answer(socket, gets)).start();
                    }
                } catch (IOException closed) {
                }
            }).start();
            // run() is called directly on the test thread, so the outcome is recorded when it
            // returns and no latch is needed.
            new DownloadTask(new DownloadInfo("http://127.0.0.1:" + server.getLocalPort() + "/a.bin", new File(tmp.getRoot(), "a.bin").getPath()), run).run();
        }
        // The probe's connection, once closed, carries the download too.
        assertEquals(1, connections.get());
        // The download got 4 bytes where the probe reported 8, so it must fail with an IoError.
        assertTrue(run.error instanceof IoError);
        assertFalse(run.events.contains("downloaded"));
    }

    /**
     * Serves requests one after another on a connection: the first line is the request line,
     * headers are skipped, and a blank line triggers the answer.
     */
    private static void answer(Socket socket, AtomicInteger gets) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
            String request = null;
            for (String line; (line = in.readLine()) != null; ) {
                if (request == null) {
                    request = line;
                } else if (line.isEmpty()) {
                    // HEAD gets only headers with Content-Length 8; the first GET across all
                    // connections gets 8 bytes, and every later GET gets 4 bytes with
                    // Content-Length 4, fewer than the probe saw.
                    String body = request.startsWith("HEAD") ? "" : gets.getAndIncrement() == 0 ? "abcdefgh" : "abcd";
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + (body.isEmpty() ? 8 : body.length()) + "\r\n\r\n" + body).getBytes());
                    // Resetting lets the next line on the same connection start a new request.
                    request = null;
                }
            }
        } catch (IOException closed) {
        }
    }
}
