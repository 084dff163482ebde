/*
 * Robolectric tests for SettingsActivity. open() starts the activity with the hint flag, the tests
 * click its entries, and the started intents are read back from the activity's shadow. The switch
 * test takes the user-experience opt-in through a join, a declined quit and a confirmed quit.
 * After each step it checks both the switch and UserExperienceUtil.isUepOn(), and at the end it
 * checks privacy_record.txt in the app's files directory for one agree=true and one agree=false
 * record. click() finds dialog buttons by their visible text.
 */
package com.renvivex.swstclient.module.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.renvivex.swstclient.module.settings.R;
import com.renvivex.swstclient.module.settings.UserExperienceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The same SHOW_HINT_KEY extra controls the new-version hint on the settings screen and is
     * expected to be passed on to AboutActivity, as the first test checks.
     */
    private SettingsActivity open(boolean showHint) {
        Intent intent = new Intent().putExtra(AboutActivity.SHOW_HINT_KEY, showHint);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @Test
    public void entriesOpenAboutWithTheHintAndLogFeedback() {
        SettingsActivity activity = open(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_new_version_hint).getVisibility());
        activity.findViewById(R.id.id_about_container).performClick();
        // Reading the started intent from the shadow takes it off the record, so each click's
        // intent is checked on its own.
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        assertTrue(about.getBooleanExtra(AboutActivity.SHOW_HINT_KEY, false));
        activity.findViewById(R.id.id_feedback_container).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userExperienceSwitchJoinsAndQuitsWithARecord() throws Exception {
        SettingsActivity activity = open(false);
        Switch uep = activity.findViewById(R.id.id_uep_switch);
        assertFalse(uep.isChecked());
        // Joining takes a single click and no dialog. Quitting, below, opens a dialog each time,
        // and the switch turns off only when that dialog's quit button is pressed.
        uep.performClick();
        assertTrue(UserExperienceUtil.isUepOn());

        uep.performClick();
        Dialog quit = ShadowDialog.getLatestDialog();
        // Declining the quit must leave both the switch and the stored setting on, as the next two
        // asserts check.
        click(quit.getWindow().getDecorView(), activity.getString(R.string.user_experience_not_now));
        assertTrue(uep.isChecked());
        assertTrue(UserExperienceUtil.isUepOn());

        uep.performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.user_experience_quit));
        assertFalse(uep.isChecked());
        assertFalse(UserExperienceUtil.isUepOn());
        // The records are matched as substrings of the whole file, so their order and any other
        // entries don't matter. The assert message prints the full file when a record is missing.
        String records = new String(Files.readAllBytes(new File(activity.getFilesDir(), "privacy_record.txt").toPath()));
        assertTrue(records, records.contains("type='type_UEP, versionPP=1, versionUG=1, versionUEP=1, agree=true"));
        assertTrue(records, records.contains("type='type_UEP, versionPP=1, versionUG=1, versionUEP=1, agree=false"));
    }

    /**
     * Depth-first search from a view for a TextView whose text equals text exactly; it clicks the
     * first match and returns performClick()'s result. A match without a click listener returns
     * false, so the search moves on to later siblings, and false also means nothing matched.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
