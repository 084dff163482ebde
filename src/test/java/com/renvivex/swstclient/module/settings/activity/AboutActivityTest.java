/*
 * Checks AboutActivity's tap behaviour under Robolectric. Tapping the version label adds the build
 * info, the terms row starts PolicyActivity with the terms URL, and four icon taps within a second
 * open DevelopActivity. open() advances the simulated clock before building the activity and
 * passes whether the new-version hint shows.
 */
package com.renvivex.swstclient.module.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.renvivex.swstclient.AppBuildConfig;
import com.renvivex.swstclient.module.settings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private AboutActivity open(boolean showHint) {
        SystemClock.sleep(2000); // a phone has been up for longer than the tap window
        Intent intent = new Intent().putExtra(AboutActivity.SHOW_HINT_KEY, showHint);
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    @Test
    public void versionTapAddsTheBuildInfo() {
        AboutActivity activity = open(true);
        // With showHint set to true, the new-version hint is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_new_version_hint).getVisibility());
        TextView version = activity.findViewById(R.id.about_version_view);
        version.performClick();
        // The label text is the failure message, so a mismatch shows what the label held.
        assertTrue(version.getText().toString(),
                version.getText().toString().endsWith("(" + AppBuildConfig.BUILD_DATE + " " + AppBuildConfig.BUILD_HASH + ")"));
    }

    @Test
    public void termsOpenThePolicyPage() throws Exception {
        // ARouter is initialised once per JVM: point it at this test's application.
        ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "mContext",
                RuntimeEnvironment.getApplication());
        AboutActivity activity = open(false);
        activity.findViewById(R.id.id_terms_of_service_container).performClick();
        // The start is read from the application's record of started activities.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PolicyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(activity.getString(R.string.url_of_terms_of_service), next.getStringExtra("policy_extra_url"));
    }

    @Test
    public void fourQuickTapsOnTheIconOpenDeveloperOptions() {
        AboutActivity activity = open(false);
        View icon = activity.findViewById(R.id.activity_about_icon_view);
        for (int i = 0; i < 3; i++) {
            icon.performClick();
        }
        // Three quick taps are not enough.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The fourth tap within the window opens developer options.
        icon.performClick();
        assertEquals(DevelopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tapsSpreadOverMoreThanASecondDoNotCount() {
        AboutActivity activity = open(false);
        View icon = activity.findViewById(R.id.activity_about_icon_view);
        for (int i = 0; i < 4; i++) {
            icon.performClick();
            // Taps land 400 ms apart, so the first and the fourth are 1200 ms apart, more than a
            // second, and none of them opens developer options.
            SystemClock.sleep(400);
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
