package com.renvivex.swstclient.module.base.component.params;

import android.view.View;

public class ReportParams {
    private final View view;
    private final boolean reported;

    public ReportParams(View view, boolean reported) {
        this.view = view;
        this.reported = reported;
    }

    public View getView() {
        return view;
    }

    public boolean isReported() {
        return reported;
    }
}
