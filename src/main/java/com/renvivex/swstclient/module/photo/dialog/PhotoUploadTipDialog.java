/*
 * Shows a centered, non-cancelable tip with a title and an action button, plus a retry button and
 * divider that setRetryText makes visible. initViews inflates the layout and registers this dialog
 * as the click handler of both buttons. The text setters use the views it found, so initViews must
 * have run before they are called. Any click closes the dialog and, when a listener is set,
 * reports which button was pressed.
 */
package com.renvivex.swstclient.module.photo.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvivex.swstclient.module.base.dialog.BaseDialog;
import com.renvivex.swstclient.module.photo.R;

public class PhotoUploadTipDialog extends BaseDialog implements View.OnClickListener {

    private TextView titleView;
    private TextView actionView;
    private TextView retryView;
    private View dividerView;
    private TipActionListener listener;

    public PhotoUploadTipDialog(Context context, boolean isPoint) {
        super(context, isPoint);
        // With cancel turned off, back presses and outside taps do not close it; within this class
        // only a button click dismisses it.
        setCancelable(false);
    }

    public interface TipActionListener {
        void onAction();

        void onRetry();
    }

    @Override
    protected void applyWindowLayout() {
        // Width and height come from dimension resources, so the window size is fixed regardless
        // of content.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = getContext().getResources()
                .getDimensionPixelSize(R.dimen.dialog_photo_upload_tip_width);
        layoutParams.height = getContext().getResources()
                .getDimensionPixelSize(R.dimen.dialog_photo_upload_tip_height);
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.dialog_photo_upload_tips);
        titleView = findViewById(R.id.title);
        actionView = findViewById(R.id.action);
        actionView.setOnClickListener(this);
        retryView = findViewById(R.id.retry);
        retryView.setOnClickListener(this);
        dividerView = findViewById(R.id.divider);
    }

    public void setActionText(String text) {
        actionView.setText(text);
    }

    public void setActionListener(TipActionListener listener) {
        this.listener = listener;
    }

    public void setRetryText(String text) {
        retryView.setText(text);
        retryView.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    @Override
    public void onClick(View v) {
        // Dismiss comes first, so the dialog closes even when no listener is set or the clicked
        // view matches neither id.
        dismiss();
        if (listener == null) return;

        if (v.getId() == R.id.action) {
            listener.onAction();
        } else if (v.getId() == R.id.retry) {
            listener.onRetry();
        }
    }
}
