/*
 * Shows the settings screen and routes clicks by view id. Back closes the screen, and feedback and
 * about open their own screens. The switch turns the user experience program on at once but off
 * only through a quit dialog. The new-version hint flag read from the starting intent both shows
 * the hint row and is passed on to AboutActivity.
 */
package com.renvivex.swstclient.module.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.renvivex.swstclient.module.base.activity.TranslucentBarActivity;
import com.renvivex.swstclient.module.settings.R;
import com.renvivex.swstclient.module.settings.UserExperienceUtil;

/**
 * The settings screen: the user experience program switch, log feedback and about (with the
 * new-version hint the main screen passes in key_show_hint).
 */
public class SettingsActivity extends TranslucentBarActivity implements View.OnClickListener {

    private Switch uepSwitch;
    private boolean showHint;

    @Override
    protected View getTopBarView() {
        return findViewById(R.id.activity_settings_top_bar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // A missing extra means no hint.
        showHint = getIntent().getBooleanExtra(AboutActivity.SHOW_HINT_KEY, false);
        findViewById(R.id.back_imageView).setOnClickListener(this);
        findViewById(R.id.id_feedback_container).setOnClickListener(this);
        findViewById(R.id.id_about_container).setOnClickListener(this);
        findViewById(R.id.id_new_version_hint).setVisibility(showHint ? View.VISIBLE : View.GONE);
        uepSwitch = findViewById(R.id.id_uep_switch);
        // The switch starts from the stored program state.
        uepSwitch.setChecked(UserExperienceUtil.isUepOn());
        uepSwitch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_imageView) {
            finish();
        } else if (id == R.id.id_feedback_container) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (id == R.id.id_about_container) {
            // Passes the same hint flag on to the about screen.
            startActivity(new Intent(this, AboutActivity.class).putExtra(AboutActivity.SHOW_HINT_KEY, showHint));
        } else if (id == R.id.id_uep_switch) {
            // The click has already flipped the switch, so isChecked is the user's new choice.
            if (uepSwitch.isChecked()) {
                UserExperienceUtil.enableUserExperience(true);
            } else {
                // Quitting asks first; "not now" keeps the program on.
                UserExperienceUtil.showQuitUepDialog(this, (dialog, which) -> uepSwitch.setChecked(true)).show();
            }
        }
    }
}
