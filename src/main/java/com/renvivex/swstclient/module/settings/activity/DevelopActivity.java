/*
 * Hosts a developer settings screen, opened from the About screen's hidden tap sequence. onCreate
 * adds SettingsFragment only on a fresh start. The fragment inflates its preferences from XML,
 * seeds some switches from the app config in AppHolder, and registers itself as change listener
 * for the entries whose changes must take effect at once. onPreferenceChange applies each accepted
 * change to the matching helper, or opens TestActivity for the privacy entry.
 */
package com.renvivex.swstclient.module.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.talretec.libpincode.PinCodeManager;
import com.renvivex.swstclient.module.base.util.StatisticsUtil;
import com.renvivex.swstclient.module.settings.R;

import app.AppHolder;

public class DevelopActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that the views are
        // inflated with it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_develop);
        // On recreation the fragment manager restores the existing fragment; adding another one
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.settings, new SettingsFragment()).commit();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Develop Mode");
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Falls through to the superclass for every item, including home after finish.
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

        public static final String PRIVACY_DEBUG_KEY = "privacy_debug";
        public static final String LOCAL_VERSION_DEBUG_KEY = "local_version_debug";
        public static final String PIN_CODE_RELEASE_KEY = "pin_code_release";
        public static final String CTCP_DEBUG_KEY = "ctcp_debug";

        private EditTextPreference localVersionPreference;
        private SwitchPreference pinCodeReleasePreference;
        private SwitchPreference ctcpDebugPreference;
        private SwitchPreference privacyDebugPreference;

        public static final String DATA_SERVER_KEY = "data_server";
        public static final String PUSH_MESSAGE_DEBUG_KEY = "push_message_debug";

        private ListPreference dataServerPreference;
        private SwitchPreference pushMessageDebugPreference;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Each findPreference below returns null when its key is absent from the XML, hence
            // the null checks.
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            dataServerPreference = findPreference(DATA_SERVER_KEY);
            if (dataServerPreference != null) {
                dataServerPreference.setOnPreferenceChangeListener(this);
            }

            pushMessageDebugPreference = findPreference(PUSH_MESSAGE_DEBUG_KEY);
            if (pushMessageDebugPreference != null) {
                // Only seeded from config, with no listener attached here, so toggling this switch
                // is not forwarded by this fragment.
                pushMessageDebugPreference.setChecked(AppHolder.getInstance().getConfig().isPushMessageDebug());
            }

            localVersionPreference = findPreference(LOCAL_VERSION_DEBUG_KEY);
            if (localVersionPreference != null) {
                String text = localVersionPreference.getText();
                // The summary mirrors the stored text when the screen opens; onPreferenceChange
                // keeps it current after edits.
                localVersionPreference.setSummary(text);
                localVersionPreference.setOnPreferenceChangeListener(this);
            }
            pinCodeReleasePreference = findPreference(PIN_CODE_RELEASE_KEY);
            if (pinCodeReleasePreference != null) {
                pinCodeReleasePreference.setChecked(AppHolder.getInstance().getConfig().isPinCodeRelease());
                pinCodeReleasePreference.setOnPreferenceChangeListener(this);
            }
            ctcpDebugPreference = findPreference(CTCP_DEBUG_KEY);
            if (ctcpDebugPreference != null) {
                // Like the push switch, this one is seeded from config without a change listener.
                ctcpDebugPreference.setChecked(AppHolder.getInstance().getConfig().isCtcpDebug());
            }
            privacyDebugPreference = findPreference(PRIVACY_DEBUG_KEY);
            if (privacyDebugPreference != null) {
                privacyDebugPreference.setOnPreferenceChangeListener(this);
            }
        }

        /**
         * Returning true lets the preference library store the new value, and false rejects it. A
         * matching key with the wrong value type, say a Boolean for the data server, falls through
         * to false and is not saved.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String key = preference.getKey();
            if (DATA_SERVER_KEY.equals(key) && newValue instanceof String) {
                StatisticsUtil.setDataServer((String) newValue);
                return true;
            } else if (LOCAL_VERSION_DEBUG_KEY.equals(key) && newValue instanceof String) {
                preference.setSummary((CharSequence) newValue);
                AppHolder.getLocalVersionHelper().setLocalVersion((String) newValue);
                return true;
            } else if (PIN_CODE_RELEASE_KEY.equals(key) && newValue instanceof Boolean) {
                // The new switch state is passed on before the preference stores it.
                PinCodeManager.setupEnv((Boolean) newValue);
                return true;
            } else if (PRIVACY_DEBUG_KEY.equals(key)) {
                // Any change of the privacy entry, on or off, opens TestActivity and is accepted,
                // so the stored state still flips.
                Intent intent = new Intent(getContext(), TestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
            }
            return false;
        }
    }

}
