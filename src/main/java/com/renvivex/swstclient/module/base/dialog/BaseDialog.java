package com.renvivex.swstclient.module.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * A dialog that builds its views (initViews) and sizes its window (applyWindowLayout) when it is
 * first shown. A point dialog leaves the screen behind it undimmed.
 */
public abstract class BaseDialog extends Dialog {
    private final boolean isPoint;

    public BaseDialog(Context context, boolean isPoint) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        this.isPoint = isPoint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        applyWindowLayout();
        if (isPoint) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    protected abstract void initViews();

    protected abstract void applyWindowLayout();
}
