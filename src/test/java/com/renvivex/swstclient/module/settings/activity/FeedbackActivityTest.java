/*
 * Runs the feedback report flow under Robolectric against a local CloudServer. open() builds
 * FeedbackActivity, points the log reporter at the server and resets the report view model. Each
 * test then taps the action button and waits for the report state to leave 3. The server writes
 * each report as a line in reports.txt and keeps the upload under uploads/, which the success test
 * reads back.
 */
package com.renvivex.swstclient.module.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.obvenia.logreporter.Reporter;
import com.obvenia.logreporter.ui.ReportViewModel;
import com.renvivex.swstclient.module.settings.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    /**
     * Static and created only when null, so all tests in this JVM share one server and one data
     * folder.
     */
    private static CloudServer cloud;
    private static Path cloudData;
    private FeedbackActivity activity;
    private ReportViewModel viewModel;

    @Before
    public void open() throws Exception {
        if (cloud == null) {
            cloudData = Files.createTempDirectory("cloud");
            cloud = new CloudServer(0, cloudData);
        }
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Reporter.config() is static, so the URL is set again for each activity.
        Reporter.config().baseUrl(cloud.url());
        viewModel = FeedbackActivity.getReportViewModel(activity);
        // Clears the state left by an earlier test.
        viewModel.reset();
    }

    private int awaitEnd() throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        int state;
        // Polls while the state stays 3, idling the main looper every 20 ms for at most 60 s, and
        // returns the last state seen.
        while ((state = viewModel.getReportState().getValue()) == 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return state;
    }

    @Test
    public void collectsZipsUploadsAndShowsTheFeedbackCode() throws Exception {
        activity.findViewById(R.id.id_action_get).performClick();
        // 5 is the state the test expects once the upload has finished.
        assertEquals(5, awaitEnd());

        // The first line holds the code, the app name and the uploaded file's name, separated by
        // spaces.
        String[] report = Files.readAllLines(cloudData.resolve("reports.txt")).get(0).split(" ");
        String code = report[0];
        assertEquals("swstclient", report[1]);
        assertEquals(code, ((TextView) activity.findViewById(R.id.id_feedback_code_view)).getText().toString());
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(cloudData.resolve("uploads").resolve(report[2]).toFile())) {
            zip.stream().forEach(e -> names.add(e.getName()));
        }
        // The zip must include these three info files; the list of names is the failure message.
        assertTrue(names.toString(), names.containsAll(List.of("commonInfo.txt", "netInfo.txt", "appInfo.txt")));

        // Copying puts the code on the clipboard as its first item.
        activity.findViewById(R.id.id_action_copy_code).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void withoutNetworkTheReportFailsAndOffersToUploadAgain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the report must end in state 6, and the action button then
        // offers to upload again.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.id_action_get).performClick();
        assertEquals(6, awaitEnd());
        Button action = activity.findViewById(R.id.id_action_get);
        assertEquals(activity.getString(R.string.fun_log_reupload_action), action.getText().toString());
    }

    @Test
    public void cancelReturnsToReady() throws Exception {
        activity.findViewById(R.id.id_action_get).performClick();
        activity.findViewById(R.id.id_action_cancel).performClick();
        // Cancel sets the state to 2 at once.
        assertEquals(2, (int) viewModel.getReportState().getValue());
        // Waits and drains the main looper so that any late result from the cancelled report would
        // show up; the state must still be 2.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, (int) viewModel.getReportState().getValue());
    }
}
