/*
 * Checks the pin-code release switch in DevelopActivity. It is on by default, and tapping its row
 * turns off both PinCodeManager's release mode and the stored "pin_code_release" preference. A
 * recreated activity must still show it off, read through row(), which finds a preference row by
 * its title text.
 */
package com.renvivex.swstclient.module.settings.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.renvivex.swstclient.module.base.util.PreferenceUtil;
import com.renvivex.swstclient.module.settings.R;
import com.talretec.libpincode.PinCodeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DevelopActivityTest {

    @Test
    public void pinCodeEnvironmentIsAppliedAndKept() {
        ActivityController<DevelopActivity> controller = Robolectric.buildActivity(DevelopActivity.class).setup();
        String title = controller.get().getString(R.string.develop_pin_code_release);
        View row = row(controller.get().findViewById(R.id.settings), title);
        // The switch is the row's second child.
        assertTrue(((Switch) ((ViewGroup) row).getChildAt(1)).isChecked());
        row.performClick();
        assertFalse(PinCodeManager.INSTANCE.isRelease());
        // The default of true makes a missing preference read as on, so false here means the value
        // was written.
        assertFalse(PreferenceUtil.getBoolean("pin_code_release", true));

        // recreate rebuilds the activity, so the switch now reflects the stored value.
        controller.recreate();
        row = row(controller.get().findViewById(R.id.settings), title);
        assertFalse(((Switch) ((ViewGroup) row).getChildAt(1)).isChecked());
    }

    /** The preference row whose title is the given text. */
    private static View row(View view, String title) {
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            // The row sits two levels above its title text.
            return (View) view.getParent().getParent();
        }
        // Depth-first search that returns the first match, or null when no title matches.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
