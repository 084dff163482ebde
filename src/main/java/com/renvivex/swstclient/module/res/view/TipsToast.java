/*
 * Builds a short Toast whose view is a TextView holding the message and an icon. Builder collects
 * the context and the icon and message resource ids. build() creates the toast, and show()
 * displays it.
 */
package com.renvivex.swstclient.module.res.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A short toast with an icon beside its message.
 */
public class TipsToast {
    private final Toast toast;

    private TipsToast(Builder builder) {
        TextView view = new TextView(builder.context);
        view.setText(builder.message);
        view.setGravity(Gravity.CENTER_VERTICAL);
        // The icon goes on the start side at its intrinsic size; an id of 0 leaves that side
        // without a drawable.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(builder.icon, 0, 0, 0);
        toast = new Toast(builder.context);
        // A custom view is set, so the toast shows this TextView in place of its default layout.
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
    }

    public void show() {
        toast.show();
    }

    public static class Builder {
        private final Context context;
        private int icon;
        private int message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = message;
            return this;
        }

        public TipsToast build() {
            return new TipsToast(this);
        }
    }
}
