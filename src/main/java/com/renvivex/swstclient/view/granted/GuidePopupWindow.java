/*
 * Builds the tip text view once in the constructor, and showAt drops it below the anchor view.
 */
package com.renvivex.swstclient.view.granted;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvivex.swstclient.R;

/**
 * A one-time tip under the device entry, shown once the receiver granted this phone; a tap
 * anywhere closes it.
 */
public class GuidePopupWindow extends PopupWindow {

    public GuidePopupWindow(Context context) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tip = new TextView(context);
        tip.setText(R.string.device_guide_tip);
        tip.setBackgroundResource(R.drawable.bg_guide_tip);
        tip.setOnClickListener(v -> dismiss());
        setContentView(tip);
        setOutsideTouchable(true);
    }

    public void showAt(View anchor) {
        // A view not yet attached to a window has no token, and showing a popup against it would
        // fail, so the call is skipped and nothing is shown.
        if (anchor.getWindowToken() != null) {
            showAsDropDown(anchor);
        }
    }
}
