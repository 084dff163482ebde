/*
 * Builds its content in code: a spinner above the connecting text, stacked vertically and centred
 * in the view.
 */
package com.renvivex.swstclient.module.desktop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvivex.swstclient.module.desktop.R;

/**
 * Covers the remote screen while the desktop is being connected; a tap on it cancels.
 */
public class RemoteDesktopConnectingView extends LinearLayout {

    public RemoteDesktopConnectingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        TextView text = new TextView(context);
        // The string comes from the desktop module's own resources, as the R import shows, not
        // from the app's.
        text.setText(R.string.desktop_connecting);
        addView(text);
    }
}
