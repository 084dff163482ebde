/*
 * A popup holding one text view with the notice string on the tip background, shown under an
 * anchor view and sized to its text.
 */
package com.renvivex.swstclient.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvivex.swstclient.R;

/**
 * Help next to the receiver list title: what to check when a receiver is not listed.
 */
public class NoticeDialog extends PopupWindow {

    public NoticeDialog(Context context) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView text = new TextView(context);
        text.setText(R.string.discover_notice);
        text.setBackgroundResource(R.drawable.bg_guide_tip);
        setContentView(text);
        setOutsideTouchable(true);
        // Being focusable lets the popup take the back key, and with outside touches allowed a tap
        // outside it closes it.
        setFocusable(true);
    }

    public void showAt(View anchor) {
        showAsDropDown(anchor);
    }
}
