package com.renvivex.swstclient.module.desktop.view;

import android.content.Context;

/**
 * Callback a remote view uses to dismiss itself, change state and report show and hide.
 */
public interface RemoteViewCallback {

    void dismiss();

    void setState(int state);

    Context getContext();

    void onShow();

    void onHide();

}
