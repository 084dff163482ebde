/*
 * Robolectric test of PushDialogManager's message filtering. A push_message_client value with four
 * messages is set on FirebaseRemoteConfig: three target another flavor, version or platform, and
 * one matches the edu flavor, the android platform and the app's own versionName. After
 * fetchMessage() and a main-looper drain, the latest dialog must show the matching title. Clicking
 * its Open button must then start an ACTION_VIEW intent for the url given as the positive action's
 * payload.
 */
package com.renvivex.swstclient.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talretec.messagepushsdk.interceptor.FlavorInterceptor;
import com.talretec.messagepushsdk.interceptor.PlatformInterceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PushDialogManagerTest {

    @Test
    public void showsOnlyTheMessageMeantForThisFlavorVersionAndPlatform() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The matching message's version filter is built from the installed versionName at run
        // time, so the test holds whatever version the build declares.
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        FirebaseRemoteConfig.getInstance().setRemoteValue("push_message_client", "{\"count\":4,\"messages\":["
                + message("Other flavor", "\"flavor\":[\"pro\"]") + ","
                + message("Other version", "\"version\":[\"0.0.1\"]") + ","
                + message("Other platform", "\"platform\":[\"ios\"]") + ","
                + message("For us", "\"flavor\":[\"edu\"],\"platform\":[\"android\"],\"version\":[\"" + version + "\"]") + "]}");
        // Only platform and flavor interceptors are added, yet the version filter must still let
        // the matching message through and drop the 0.0.1 one.
        PushDialogManager manager = new PushDialogManager(activity, false);
        manager.addInterceptor(new PlatformInterceptor("android"));
        manager.addInterceptor(new FlavorInterceptor("edu"));
        manager.fetchMessage();
        // Draining the main looper lets any posted work that shows the dialog run before
        // getLatestDialog() is read.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), "For us"));
        find(dialog.getWindow().getDecorView(), "Open").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/news", web.getDataString());
    }

    /**
     * Builds one message as JSON: English content with the given title and a positive button
     * labelled Open, the same url payload for every message, and the filter fields appended as raw
     * text. filter must therefore be valid JSON members with no leading comma.
     */
    private static String message(String title, String filter) {
        return "{\"contents\":[{\"languageCode\":\"en\",\"title\":\"" + title + "\",\"message\":\"News\",\"positive\":\"Open\"}],"
                + "\"positive\":{\"actionType\":3,\"actionPayload\":\"https://example.com/news\"}," + filter + "}";
    }

    /**
     * Depth-first search that returns the first TextView whose text equals text exactly, or null
     * if none does. It doesn't click, so the caller can check for presence and click separately.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
