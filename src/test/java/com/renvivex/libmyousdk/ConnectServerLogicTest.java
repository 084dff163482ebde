package com.renvivex.libmyousdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.renvivex.libmyousdk.model.PlayAppInfo;
import com.renvivex.libmyousdk.updatecheck.UpdateCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectServerLogicTest {
    private static final String PACKAGE = "com.renvivex.collage.client2";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Null until a callback fires; it then holds a PlayAppInfo or a boxed error code.
     */
    private Object answer;

    @Test
    public void checkAnswersNewestVersionOfThePackage() throws Exception {
        File data = tmp.newFolder();
        Files.writeString(new File(data, "versions.json").toPath(), "[{\"packageName\":\"" + PACKAGE + "\",\"appVersion\":\"5.10.0.4042\",\"description\":\"old\"},"
                + "{\"packageName\":\"" + PACKAGE + "\",\"appVersion\":\"5.11.0.7\",\"description\":\"Faster mirroring\"}]");
        CloudServer cloud = new CloudServer(0, data.toPath());
        try {
            Application app = RuntimeEnvironment.getApplication();
            // commit writes before returning, so the url is stored before init runs.
            app.getSharedPreferences("iwb_lib_ota_pref", Context.MODE_PRIVATE).edit().putString("key_dubbo_url", cloud.url()).commit();
            ConnectServerLogic logic = ConnectServerLogic.getInstance();
            logic.init(app, false, false);
            PlayAppInfo info = (PlayAppInfo) check(logic, PACKAGE);
            assertEquals("5.11.0.7", info.getAppVersion());
            assertEquals("Faster mirroring", info.getDescription());
            // The int constant is boxed and equals the Integer that onFailed stored.
            assertEquals(ConnectServerLogic.ERROR_SERVICE, check(logic, "com.example.unknown"));
        } finally {
            cloud.stop();
        }
    }

    private Object check(ConnectServerLogic logic, String packageName) throws InterruptedException {
        // Cleared so the previous check's answer is not returned again.
        answer = null;
        logic.checkPlayAppInfo(packageName, new UpdateCallback() {
            public void onFailed(int errorCode) { answer = errorCode; }
            public void onResult(PlayAppInfo result) { answer = result; }
        });
        // Waits up to 200 rounds of 25 ms, about 5 s, idling the main looper so callbacks posted
        // to it run; returns null if none came.
        for (int i = 0; i < 200 && answer == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }
}
