/*
 * Base for the upload progress dialogs: a non-cancelable window centered on screen with a message
 * line. Width and height both come from one dimension, so the window is square. initViews inflates
 * the layout and finds the message view, which subclasses may reassign because the field is
 * protected. setMessageText needs that view to have been found first.
 */
package com.renvivex.swstclient.module.photo.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvivex.swstclient.module.base.dialog.BaseDialog;
import com.renvivex.swstclient.module.photo.R;

public class PhotoUploadingBaseDialog extends BaseDialog {

    protected TextView messageView;

    public PhotoUploadingBaseDialog(Context context, boolean isPoint) {
        super(context, isPoint);
        setCancelable(false);
    }

    @Override
    protected void applyWindowLayout() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = getContext().getResources()
                .getDimensionPixelSize(R.dimen.dialog_photo_uploading_size);
        layoutParams.height = getContext().getResources()
                .getDimensionPixelSize(R.dimen.dialog_photo_uploading_size);
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.fragment_photo_uploading);
        messageView = findViewById(R.id.message);
    }

    public void setMessageText(String text) {
        messageView.setText(text);
    }
}
