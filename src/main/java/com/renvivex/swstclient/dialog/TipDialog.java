/*
 * Built only through TipDialogBuilder, because the constructor is private. The builder gathers the
 * text, the cancelable flag and the listener, and each create call inflates dialog_tip and wires
 * them into a new dialog. The dialog uses the device-default light dialog theme without an action
 * bar.
 */
package com.renvivex.swstclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvivex.swstclient.R;

/**
 * A tip: one text and a confirm button that runs its listener and closes the dialog.
 */
public class TipDialog extends Dialog {

    private TipDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    }

    public static class TipDialogBuilder {
        private final Context context;
        /**
         * Fixed at construction and passed to setCancelable in create, so false stops the back key
         * and outside taps from closing the dialog.
         */
        private final boolean cancelable;
        private String content;
        private View.OnClickListener confirmListener;

        public TipDialogBuilder(Context context, boolean cancelable) {
            this.context = context;
            this.cancelable = cancelable;
        }

        public TipDialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public TipDialogBuilder setOnConfirmClickListener(View.OnClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        /**
         * Each call makes a fresh dialog and view, so one builder can produce several dialogs that
         * share its current text and listener.
         */
        public Dialog create() {
            final TipDialog dialog = new TipDialog(context);
            View root = LayoutInflater.from(context).inflate(R.layout.dialog_tip, null);
            ((TextView) root.findViewById(R.id.tip_dialog_content)).setText(content);
            // The listener runs before dismiss, and dismiss happens even without a listener, so a
            // null listener simply gives a close button.
            root.findViewById(R.id.tip_dialog_confirm).setOnClickListener(v -> {
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
                dialog.dismiss();
            });
            dialog.setContentView(root);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
