/*
 * Robolectric tests for PolicyActivity. Each test builds the activity from an Intent that carries
 * a title under "policy_extra_key" and, optionally, a page under "policy_extra_url", then runs it
 * through setup(). It then reads the title TextView and, through the WebView's shadow, the last
 * loaded url. The first test then reports an error to the WebView's client and expects the page to
 * fall back to the file url held in the page url's local query parameter. The second expects
 * nothing to be loaded when no url is given.
 */
package com.renvivex.swstclient.module.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvivex.swstclient.module.settings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PolicyActivityTest {

    @Test
    public void loadsThePageAndFallsBackToTheLocalCopyOnError() {
        String url = "https://www.example.com/terms?local=file:///android_asset/terms.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PolicyActivity.class)
                .putExtra("policy_extra_key", "Terms of Service")
                .putExtra("policy_extra_url", url);
        PolicyActivity activity = Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.activity_policy_webView);
        assertEquals("Terms of Service", ((TextView) activity.findViewById(R.id.title_textView)).getText().toString());
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // Calling onReceivedError directly on the client the activity installed simulates a failed
        // load. The next assertion depends only on the url's local parameter, not on the error
        // code or text passed here.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host not found", url);
        assertEquals("file:///android_asset/terms.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void opensWithoutAUrlAndLoadsNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PolicyActivity.class)
                .putExtra("policy_extra_key", "Privacy Policy");
        PolicyActivity activity = Robolectric.buildActivity(PolicyActivity.class, intent).setup().get();
        assertEquals("Privacy Policy", ((TextView) activity.findViewById(R.id.title_textView)).getText().toString());
        assertNull(shadowOf((WebView) activity.findViewById(R.id.activity_policy_webView)).getLastLoadedUrl());
    }
}
