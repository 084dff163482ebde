/*
 * Checks Reporter's screen recording through a fake IShellExecutor that stores every command and
 * answers every query with exit code 0 and output "3". The first test expects this order: read
 * pointer_location, set it to 1, start screenrecord into the files directory, then on stop put the
 * value back and interrupt screenrecord. The second expects that without system info, start and
 * stop send no command at all.
 */
package com.obvenia.logreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obvenia.logreporter.executor.IShellExecutor;
import com.obvenia.logreporter.model.CommandResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReporterScreenRecordTest {
    /**
     * A copy-on-write list, since commands may arrive from another thread while the test reads the
     * size.
     */
    private final List<String> commands = new CopyOnWriteArrayList<>();

    /** The device shell: answers pointer_location 3 and keeps every command. */
    private final IShellExecutor shell = new IShellExecutor() {
        @Override
        public boolean exec(String cmd) {
            commands.add(cmd);
            return true;
        }

        @Override
        public CommandResult execForResult(String cmd) {
            commands.add(cmd);
            return new CommandResult(0, "3");
        }
    };

    @Test
    public void recordsTheScreenAndRestoresThePointerSetting() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Reporter reporter = Reporter.init(ReportConfig.newInstance().productCode("p").enableSystemInfo(true)).shellExecutor(shell);
        reporter.startScreenRecord(context);
        // Waits up to 250 rounds of 20 ms, about 5 s, idling the main looper each time until the
        // three start commands are in; only then is stop called.
        for (int i = 0; i < 250 && commands.size() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        reporter.stopScreenRecord();

        assertEquals("settings get system pointer_location", commands.get(0));
        assertEquals("settings put system pointer_location 1", commands.get(1));
        assertTrue(commands.get(2), commands.get(2).matches("screenrecord --bugreport --size 1920x1080 "
                + context.getFilesDir().getAbsolutePath() + "/report//screenRecord_\\d+\\.mp4"));
        // Restoring writes the "3" the fake answered, so the value read at start is the one put
        // back.
        assertEquals(List.of("settings put system pointer_location 3", "pkill -INT screenrecord"), commands.subList(3, 5));
    }

    @Test
    public void withoutSystemInfoNothingIsRecorded() {
        // This config leaves enableSystemInfo unset.
        Reporter.init(ReportConfig.newInstance().productCode("p")).shellExecutor(shell).startScreenRecord(RuntimeEnvironment.getApplication());
        Reporter.getInstance().stopScreenRecord();
        assertTrue(commands.isEmpty());
    }
}
