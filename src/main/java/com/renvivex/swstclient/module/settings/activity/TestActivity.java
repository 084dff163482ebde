/*
 * Shows three number fields filled with UserExperienceUtil's current privacy policy, user
 * agreement and user experience versions. Saving stores each parsed field under its key in
 * preferences, reloads the versions and closes the screen.
 */
package com.renvivex.swstclient.module.settings.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.renvivex.swstclient.module.base.util.PreferenceUtil;
import com.renvivex.swstclient.module.settings.R;
import com.renvivex.swstclient.module.settings.UserExperienceUtil;

/**
 * Developer test of the consent dialogs: sets the privacy policy, user agreement and user
 * experience plan versions that UserExperienceUtil.loadVersions reads.
 */
public class TestActivity extends Activity {

    /**
     * KEYS and FIELDS are parallel arrays: index 0 is the privacy policy, 1 the user agreement and
     * 2 user experience, matching the versions array in onCreate.
     */
    private static final String[] KEYS = {"key_test1", "key_test2", "key_test3"};
    private static final int[] FIELDS = {R.id.id_test_pp_version, R.id.id_test_ug_version, R.id.id_test_uep_version};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_test);
        int[] versions = {UserExperienceUtil.privacyPolicyVersion, UserExperienceUtil.userAgreementVersion, UserExperienceUtil.uepVersion};
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) findViewById(FIELDS[i])).setText(String.valueOf(versions[i]));
        }
        findViewById(R.id.id_test_save).setOnClickListener(v -> save());
    }

    private void save() {
        for (int i = 0; i < FIELDS.length; i++) {
            try {
                // Surrounding spaces are trimmed, so " 3 " saves 3.
                PreferenceUtil.putInt(KEYS[i], Integer.parseInt(((EditText) findViewById(FIELDS[i])).getText().toString().trim()));
            } catch (NumberFormatException ignored) {
                // a field that is not a number keeps its version
            }
        }
        // The versions are reloaded only after all three keys are stored, so every new value is
        // read before the screen closes.
        UserExperienceUtil.loadVersions();
        finish();
    }
}
