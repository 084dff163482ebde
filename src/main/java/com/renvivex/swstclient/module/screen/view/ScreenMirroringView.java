/*
 * Builds its three children in code. The mirror button forwards clicks to the presenter, the
 * clarity button opens a popup made on first use, and the status line is rebuilt from the state,
 * window count, grab flag and configured clarity whenever any of them changes. setPresenter must
 * come before the mirror button is clicked or a clarity is chosen.
 */
package com.renvivex.swstclient.module.screen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.swstclient.module.base.util.AppConstants;
import com.renvivex.swstclient.module.screen.R;

import app.AppHolder;
import presenter.MirrorPresenter;

/**
 * The mirroring panel: the start/stop button, the clarity choice and a status line (state,
 * receiver windows, screen taken by another device).
 */
public class ScreenMirroringView extends LinearLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_REQUESTING = 1;
    public static final int STATE_MIRRORING = 2;
    /**
     * Indexed by state, so showState must get one of the STATE_ values 0..2, or updateStatus
     * throws.
     */
    private static final String[] STATE_NAMES = {"idle", "requesting", "mirroring"};

    private final Button mirrorButton;
    private final TextView statusView;
    private ClarityOptionPopupWindow clarityWindow;
    private MirrorPresenter presenter;
    private int state;
    private int windowNum;
    private boolean grabbed;

    public ScreenMirroringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mirrorButton = new Button(context);
        mirrorButton.setId(R.id.screen_mirror_button);
        mirrorButton.setOnClickListener(v -> presenter.onToggle());
        Button clarityButton = new Button(context);
        clarityButton.setId(R.id.screen_clarity_button);
        clarityButton.setText(R.string.screen_mirror_clarity);
        clarityButton.setOnClickListener(v -> showClarityOptions());
        statusView = new TextView(context);
        addView(mirrorButton);
        addView(clarityButton);
        addView(statusView);
        showState(STATE_IDLE);
    }

    public void setPresenter(MirrorPresenter presenter) {
        this.presenter = presenter;
    }

    private void showClarityOptions() {
        // The popup and its listener are made once and reused on every later click.
        if (clarityWindow == null) {
            clarityWindow = new ClarityOptionPopupWindow(getContext());
            clarityWindow.setOnCheckedListener((item, checked) -> {
                if (checked) {
                    // Only a newly checked item acts on it: the presenter gets its option value,
                    // the status is rebuilt from the config, and the popup closes.
                    presenter.onClarityChecked(item.getOptionValue());
                    updateStatus();
                    clarityWindow.dismiss();
                }
            });
        }
        clarityWindow.checkClarityItem(AppHolder.getInstance().getConfig().getClarityOption(), false);
        clarityWindow.show(this, 0, AppHolder.getNetworkService().getCtcpChannel().isEnabled());
    }

    public ClarityOptionPopupWindow getClarityWindow() {
        return clarityWindow;
    }

    public void showState(int state) {
        this.state = state;
        // Both requesting and mirroring show the stop text; only idle shows start.
        mirrorButton.setText(state == STATE_IDLE ? R.string.screen_mirror_start : R.string.screen_mirror_stop);
        updateStatus();
    }

    public void setWindowNum(int windowNum) {
        this.windowNum = windowNum;
        updateStatus();
    }

    public void setGrabScreen(boolean grabbed) {
        this.grabbed = grabbed;
        updateStatus();
    }

    private void updateStatus() {
        // For example, state 2 with windowNum 3 and grabbed true reads "mirroring, windows 3,
        // screen taken, clarity" followed by the configured option's name.
        statusView.setText(STATE_NAMES[state] + ", windows " + windowNum + (grabbed ? ", screen taken" : "")
                + ", clarity " + AppConstants.ClarityOption.getName(AppHolder.getInstance().getConfig().getClarityOption()));
    }
}
