/*
 * The builder collects a title, a description and a click listener. Then create builds the dialog
 * from its layout, fills the two text views and wires the confirm button.
 */
package com.renvivex.swstclient.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renvivex.swstclient.R;

/**
 * Tells of a newer version; its button dismisses the dialog and runs the update listener.
 */
public class UpdateDialog extends Dialog {

    /**
     * Private, so dialogs come only from UpdateDialogBuilder.create.
     */
    private UpdateDialog(Context context) {
        super(context, R.style.Theme_AppCompat_Light_Dialog);
        // The layout must be set here, before create looks up update_title, update_description and
        // update_confirm, or those lookups find nothing.
        setContentView(R.layout.dialog_update);
    }

    public static class UpdateDialogBuilder {
        private final Context context;
        private String title;
        private String description;
        private View.OnClickListener updateListener;

        public UpdateDialogBuilder(Context context) {
            this.context = context;
        }

        public UpdateDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public UpdateDialogBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public UpdateDialogBuilder setOnUpdateClickListener(View.OnClickListener listener) {
            this.updateListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog from the builder's current values; a title or description
         * left unset shows as empty text.
         */
        public Dialog create() {
            UpdateDialog dialog = new UpdateDialog(context);
            ((TextView) dialog.findViewById(R.id.update_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.update_description)).setText(description);
            dialog.findViewById(R.id.update_confirm).setOnClickListener(v -> {
                // The dialog closes before the listener runs, and without a listener the button
                // only closes it.
                dialog.dismiss();
                if (updateListener != null) {
                    updateListener.onClick(v);
                }
            });
            return dialog;
        }
    }
}
