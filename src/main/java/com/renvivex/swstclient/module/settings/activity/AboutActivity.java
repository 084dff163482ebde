package com.renvivex.swstclient.module.settings.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import web.WebPageLauncher;

import com.renvivex.swstclient.module.base.activity.TranslucentBarActivity;
import com.renvivex.swstclient.module.base.api.IApp;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.base.util.VersionUtil;
import com.renvivex.swstclient.module.base.util.StatisticsUtil;
import com.renvivex.swstclient.module.settings.R;

import app.AppHolder;

import java.util.Calendar;
import java.util.Locale;

public class AboutActivity extends TranslucentBarActivity implements View.OnClickListener {

    private TextView copyrightView;
    private View newVersionHintView;
    /**
     * Holds the uptime of the last CLICK_COUNT icon taps, oldest first; a zero entry means no tap
     * has been recorded in that slot yet.
     */
    private long[] clickTimes = new long[CLICK_COUNT];
    private static final int CLICK_COUNT = 4;
    private static final long CLICK_WINDOW_MS = 1000L;
    /**
     * Intent extra read in onCreate; when true, the new-version hint is made visible.
     */
    public static final String SHOW_HINT_KEY = "key_show_hint";
    private boolean showHint = false;

    @Override
    protected View getTopBarView() {
        return findViewById(R.id.activity_about_top_bar);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_imageView) {
            finish();
            // The hardware back key is logged under the same event name in onKeyDown, so both ways
            // of leaving are counted alike.
            StatisticsUtil.onEvent("client_settings_about_back");
        } else if (id == R.id.id_update_version_container) {
            VersionUtil.checkUpdate(this);
            StatisticsUtil.onEvent("client_app_update");
        } else if (id == R.id.about_version_view) {
            TextView view = (TextView) v;
            // Tapping the version line adds the suffix from buildVersionSuffix to the plain name
            // and version that initViews set.
            view.setText(getString(R.string.app_name) + " v" + DeviceUtils.getVersionName(this) + buildVersionSuffix());
            StatisticsUtil.onEvent("client_about_version");
        } else if (id == R.id.id_terms_of_service_container) {
            WebPageLauncher.open(getString(R.string.user_experience_plan_terms_of_service), getString(R.string.url_of_terms_of_service));
            StatisticsUtil.onEvent("client_about_service");
        } else if (id == R.id.id_privacy_policy_container) {
            WebPageLauncher.open(getString(R.string.user_experience_plan_privacy_policy), getString(R.string.url_of_privacy_policy));
            StatisticsUtil.onEvent("client_about_privacy");
        } else if (id == R.id.activity_about_icon_view) {
            handleIconClick();
        }
    }

    // Opens the develop screen after several quick taps on the icon.
    private void handleIconClick() {
        // Shifts the window left by one, dropping the oldest tap, and records the new tap last.
        // Example: taps at uptime 10000, 10200, 10400 and 10600 leave 10000 first, which is at
        // least 10600 − 1000, so the develop screen opens. Unfilled zero slots fail that test once
        // uptime exceeds the window.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        if (clickTimes[0] >= (SystemClock.uptimeMillis() - CLICK_WINDOW_MS)) {
            // Clearing the array means the next opening needs CLICK_COUNT fresh taps.
            clickTimes = new long[CLICK_COUNT];
            openDevelopActivity();
        }
    }

    private String buildVersionSuffix() {
        IApp.AppInfo appInfo = AppHolder.getInstance().getAppInfo();
        return "(" + appInfo.getName() + " " + appInfo.getVersion() + ")";
    }

    private void setupCopyright() {
        copyrightView = findViewById(R.id.id_copyright_tv);
        int currYearNum = Calendar.getInstance(Locale.US).get(Calendar.YEAR);
        // The shown year is never below 2021, even if the device clock reports an earlier one.
        int configYearNum = Math.max(currYearNum, 2021);
        String brandStr = getString(R.string.about_copyright_brand);
        String yearStr = String.valueOf(configYearNum);
        String copyright = getString(R.string.about_copyright_str, yearStr, brandStr);
        copyrightView.setText(copyright);
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        findViewById(R.id.back_imageView).setOnClickListener(this);
        TextView versionView = findViewById(R.id.about_version_view);
        versionView.setText(getString(R.string.app_name) + " v" + DeviceUtils.getVersionName(this));
        versionView.setOnClickListener(this);
        findViewById(R.id.id_terms_of_service_container).setOnClickListener(this);
        findViewById(R.id.id_privacy_policy_container).setOnClickListener(this);
        findViewById(R.id.activity_about_icon_view).setOnClickListener(this);
        findViewById(R.id.id_update_version_container).setOnClickListener(this);
        newVersionHintView = findViewById(R.id.id_new_version_hint);
        // The hint is only ever made visible here and never hidden, so with the flag false it
        // keeps whatever visibility the layout gives it.
        if (showHint) {
            newVersionHintView.setVisibility(View.VISIBLE);
        }
        setupCopyright();
    }

    private void openDevelopActivity() {
        Intent intent = new Intent(this, DevelopActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        showHint = getIntent().getBooleanExtra(SHOW_HINT_KEY, false);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            StatisticsUtil.onEvent("client_settings_about_back");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsUtil.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsUtil.onResume(this);
    }
}
