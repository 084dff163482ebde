package com.renvivex.swstclient.module.base.component.params;

import com.renvivex.swstclient.module.base.activity.NotifyActivity;

/**
 * What the in-app banner shows for a share request (see NotifyActivity.showNotificationFull).
 */
public class ShareRequestParams {
    private final int mode;
    private final String title;
    private final String message;
    private final int textColor;
    private final int finishType;
    private final boolean touchable;
    private final NotifyActivity.ButtonCallback callback;

    public ShareRequestParams(int mode, String title, String message, int textColor, int finishType,
                              boolean touchable, NotifyActivity.ButtonCallback callback) {
        this.mode = mode;
        this.title = title;
        this.message = message;
        this.textColor = textColor;
        this.finishType = finishType;
        this.touchable = touchable;
        this.callback = callback;
    }

    public int getMode() {
        return mode;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getFinishType() {
        return finishType;
    }

    public boolean isTouchable() {
        return touchable;
    }

    public NotifyActivity.ButtonCallback getCallback() {
        return callback;
    }
}
