package com.renvivex.swstclient.module.desktop.view;

import android.content.Context;

/**
 * Callback a remote view uses to select the eraser, set the pen colour and report show and hide.
 */
public interface RemoteViewCallback {

    void selectEraser();

    void setPenColor(int color);

    Context getContext();

    void onShow();

    void onHide();

}
