package com.renvivex.swstclient.module.base.component.params;

import android.view.View;

/**
 * A device slot report: the tapped views with either the slot position or a handled/result flag.
 */
public class ConfirmParams {
    private final View leftView;
    private final View rightView;
    private int position;
    private boolean handle;

    public ConfirmParams(View leftView, View rightView, int position) {
        this.leftView = leftView;
        this.rightView = rightView;
        this.position = position;
    }

    public ConfirmParams(View leftView, View rightView, boolean handle) {
        this.leftView = leftView;
        this.rightView = rightView;
        this.handle = handle;
    }

    public View getLeftView() {
        return leftView;
    }

    public View getRightView() {
        return rightView;
    }

    public int getPosition() {
        return position;
    }

    public boolean isHandle() {
        return handle;
    }
}
