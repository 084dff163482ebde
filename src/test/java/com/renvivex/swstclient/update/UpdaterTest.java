/*
 * Robolectric tests for Updater, run against a local CloudServer that serves versions.json from a
 * temporary folder; AppConfig's base url is pointed at the server after init(). Results arrive
 * asynchronously as UpdateAction events on EventBus and are collected into a list by a
 * subscription made before the check. await() alternates short sleeps with draining the main
 * looper until enough events arrive or the rounds run out. The first test expects nothing from a
 * plain check, then a hint followed by a dialog when checking against an older version; the second
 * expects a failed check to be retried once the server answers.
 */
package com.renvivex.swstclient.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.renvivex.libmyousdk.config.AppConfig;
import com.renvivex.libmyousdk.model.PlayAppInfo;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.UpdateAction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpdaterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void newerVersionPostsHintAndDialogSameVersionNothing() throws Exception {
        File data = tmp.newFolder();
        Files.writeString(new File(data, "versions.json").toPath(), "[{\"packageName\":\"com.renvivex.collage.client2\","
                + "\"appVersion\":\"5.10.0.4042\",\"description\":\"Faster mirroring\"}]");
        // The server is stopped in finally, so a failing assertion doesn't leave it serving into
        // the next test.
        CloudServer cloud = new CloudServer(0, data.toPath());
        List<UpdateAction> events = new ArrayList<>();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The subscription names both actions, so events collects hints and dialogs in arrival
            // order, which the index 0 and 1 assertions rely on.
            EventBus.observable(UpdateAction.class, new String[]{"UpdateLogic.action_show_update_dialog",
                    "UpdateLogic.action_show_update_hint"}).subscribe(events::add);
            Updater updater = new Updater();
            updater.init(app);
            // OtaPrefs keeps the preferences of the first Application in this JVM, so the url is set after init.
            AppConfig.getInstance().setBaseUrl(cloud.url());
            // No event is expected here. Because await() waits for 2 events, it only returns after
            // all 40 rounds of 25 ms, about one second, which gives a late event time to arrive
            // before isEmpty() is checked.
            updater.checkUpdate(false);
            await(events, 2, 40);
            assertTrue(events.isEmpty());

            // Against 5.9.0, the served 5.10.0.4042 is expected to count as newer, so both events
            // must arrive within 200 rounds, about five seconds.
            updater.checkUpdateAgainst("5.9.0");
            await(events, 2, 200);
            assertEquals("UpdateLogic.action_show_update_hint", events.get(0).getAction());
            assertEquals("UpdateLogic.action_show_update_dialog", events.get(1).getAction());
            // The dialog event carries a PlayAppInfo whose description must be the text written to
            // versions.json.
            assertEquals("Faster mirroring", ((PlayAppInfo) events.get(1).getObj()).getDescription());
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void aFailedCheckIsRetriedAfterASecondWhenTheServerHasRecovered() throws Exception {
        File data = tmp.newFolder();
        CloudServer cloud = new CloudServer(0, data.toPath());
        List<UpdateAction> events = new ArrayList<>();
        try {
            // Only the dialog action is collected here, so the single expected event comes from
            // the retried check.
            EventBus.observable(UpdateAction.class, "UpdateLogic.action_show_update_dialog").subscribe(events::add);
            Updater updater = new Updater();
            updater.init(RuntimeEnvironment.getApplication());
            AppConfig.getInstance().setBaseUrl(cloud.url());
            // The server knows no version yet, so the check fails; 800 ms pass before it recovers.
            updater.checkUpdate(true);
            // Each round sleeps 25 ms of real time and advances the looper clock by 10 ms, so 80
            // rounds move scheduled time forward by 800 ms while the server still has no
            // versions.json.
            for (int i = 0; i < 80; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            Files.writeString(new File(data, "versions.json").toPath(), "[{\"packageName\":\"com.renvivex.collage.client2\","
                    + "\"appVersion\":\"5.11.0.1\",\"description\":\"Faster mirroring\"}]");
            // Each round now advances the looper by 100 ms, so 40 rounds cover 4 s of scheduled
            // time, enough for a retry one second later. The loop stops at the first event, and
            // the assertion after it requires exactly one.
            for (int i = 0; i < 40 && events.isEmpty(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals(1, events.size());
        } finally {
            cloud.stop();
        }
    }

    /**
     * Stops early once count events have arrived. idle() runs only what is already due on the main
     * looper without moving its clock, unlike the idleFor() calls in the retry test.
     */
    private static void await(List<?> events, int count, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && events.size() < count; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
