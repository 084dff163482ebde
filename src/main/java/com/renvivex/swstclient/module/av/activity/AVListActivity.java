package com.renvivex.swstclient.module.av.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renvivex.swstclient.module.av.R;
import com.renvivex.swstclient.module.av.fragment.AudioListFragment;
import com.renvivex.swstclient.module.av.fragment.VideoListFragment;
import com.renvivex.swstclient.module.base.activity.BaseActivity;
import com.renvivex.swstclient.module.base.util.FragmentUtils;

/**
 * The video list (as a list or as previews) and the audio list, one shown at a time. The last
 * choice goes back to the caller as the result (key_is_video, key_video_pattern).
 */
public class AVListActivity extends BaseActivity {
    public static final int REQUEST_PLAY = 1;
    private static final String KEY_IS_VIDEO = "key_is_video";
    private static final String KEY_VIDEO_PATTERN = "key_video_pattern";

    private boolean isVideo;
    private int pattern;
    private VideoListFragment videoFragment;
    private AudioListFragment audioFragment;
    private TextView patternButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_av_list);
        isVideo = getIntent().getBooleanExtra(KEY_IS_VIDEO, true);
        pattern = getIntent().getIntExtra(KEY_VIDEO_PATTERN, VideoListFragment.PATTERN_PREVIEW);
        FragmentManager fm = getSupportFragmentManager();
        videoFragment = (VideoListFragment) fm.findFragmentByTag("video");
        audioFragment = (AudioListFragment) fm.findFragmentByTag("audio");
        if (videoFragment == null) {
            videoFragment = VideoListFragment.newInstance(pattern);
            audioFragment = AudioListFragment.newInstance();
            fm.beginTransaction().add(R.id.av_list_content, videoFragment, "video")
                    .add(R.id.av_list_content, audioFragment, "audio").commitAllowingStateLoss();
        }
        patternButton = findViewById(R.id.av_pattern_button);
        findViewById(R.id.back_imageView).setOnClickListener(v -> handleBack());
        findViewById(R.id.av_video_tab).setOnClickListener(v -> select(true));
        findViewById(R.id.av_audio_tab).setOnClickListener(v -> select(false));
        patternButton.setOnClickListener(v -> {
            pattern = pattern == VideoListFragment.PATTERN_LIST
                    ? VideoListFragment.PATTERN_PREVIEW : VideoListFragment.PATTERN_LIST;
            videoFragment.switchPattern(pattern);
            showPatternButton();
        });
        select(isVideo);
    }

    private void select(boolean video) {
        isVideo = video;
        Fragment shown = video ? videoFragment : audioFragment;
        FragmentUtils.hide(getSupportFragmentManager(), video ? audioFragment : videoFragment);
        FragmentUtils.addOrShow(R.id.av_list_content, getSupportFragmentManager(), shown);
        findViewById(R.id.av_video_tab).setSelected(video);
        findViewById(R.id.av_audio_tab).setSelected(!video);
        showPatternButton();
    }

    private void showPatternButton() {
        patternButton.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        // The button names the pattern a tap switches to.
        patternButton.setText(pattern == VideoListFragment.PATTERN_LIST ? R.string.av_preview_pattern
                : R.string.av_list_pattern);
    }

    @Override
    protected View getTopBarView() {
        return findViewById(R.id.av_list_top_bar);
    }

    @Override
    protected void handleBack() {
        setResult(RESULT_OK, new Intent().putExtra(KEY_IS_VIDEO, isVideo).putExtra(KEY_VIDEO_PATTERN, pattern));
        super.handleBack();
    }
}
