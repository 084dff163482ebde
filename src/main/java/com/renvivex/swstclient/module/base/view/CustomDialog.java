/*
 * Dialogs are built in two steps: CustomDialogBuilder collects text, views, listeners and flags,
 * then create() inflates dialog_custom, fills the title, message, content and both buttons, and
 * wires their clicks to the dialog. The dialog keeps a reference to the positive button and a
 * confirmGated flag, and the click handler reads that flag on every click to decide whether to
 * dismiss. setConfirmEnabled works only after create() has returned, because create() is where the
 * positive button is assigned.
 */
package com.renvivex.swstclient.module.base.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvivex.swstclient.module.base.R;

/**
 * The app's dialog: optional title, a message or a content view, and up to two buttons. A button
 * click runs its listener and then dismisses the dialog, except the confirm button of an input
 * dialog (one whose confirm button is gated by setConfirmEnabled): its listener dismisses it once
 * the input is accepted.
 */
public class CustomDialog extends Dialog {
    /**
     * Assigned in create(); it is null before that.
     */
    private TextView positiveButton;
    /**
     * Set by the first setConfirmEnabled call and never cleared, so from then on the positive
     * button no longer dismisses the dialog by itself.
     */
    private boolean confirmGated;

    /**
     * Private, so dialogs are only made through CustomDialogBuilder.create(), which also sets
     * positiveButton.
     */
    private CustomDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    }

    /**
     * Any call, even with true, marks the dialog as an input dialog; the enabled flag only greys
     * out the button, and a disabled view does not fire its click listener.
     */
    public void setConfirmEnabled(boolean enabled) {
        confirmGated = true;
        positiveButton.setEnabled(enabled);
    }

    /**
     * Anything left unset is hidden or kept at the layout's default in create(). Each create()
     * call builds a new dialog and a new view tree, but a single contentView can have only one
     * parent.
     */
    public static class CustomDialogBuilder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private boolean messageClickable;
        private int messageGravity = Gravity.CENTER;
        private View contentView;
        private int contentLayout;
        private CharSequence positiveText;
        private int positiveColor;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;

        public CustomDialogBuilder(Context context) {
            this.context = context;
        }

        public CustomDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * The resource overloads resolve the text at once through the builder's context and then
         * share the CharSequence setter.
         */
        public CustomDialogBuilder setTitle(int titleRes) {
            return setTitle(context.getString(titleRes));
        }

        public CustomDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public CustomDialogBuilder setMessage(int messageRes) {
            return setMessage(context.getString(messageRes));
        }

        /**
         * Lets clickable spans in the message react to taps.
         */
        public CustomDialogBuilder setMessageClickable(boolean clickable) {
            this.messageClickable = clickable;
            return this;
        }

        /**
         * Applies to the message view only; the default is Gravity.CENTER.
         */
        public CustomDialogBuilder setMessageGravity(int gravity) {
            this.messageGravity = gravity;
            return this;
        }

        /**
         * Shown in place of the message.
         */
        public CustomDialogBuilder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        /**
         * Takes precedence over setContentView when both are set; 0 means no layout.
         */
        public CustomDialogBuilder setContentLayout(int layoutRes) {
            this.contentLayout = layoutRes;
            return this;
        }

        public CustomDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public CustomDialogBuilder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textRes), listener);
        }

        /**
         * create() treats a color of 0 as no color, so the button keeps the layout's text color.
         */
        public CustomDialogBuilder setPositiveButton(CharSequence text, int color, DialogInterface.OnClickListener listener) {
            this.positiveColor = color;
            return setPositiveButton(text, listener);
        }

        /**
         * colorRes is resolved through Context.getColor, which needs API 23 or later.
         */
        public CustomDialogBuilder setPositiveButtonColor(int textRes, int colorRes, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textRes), context.getColor(colorRes), listener);
        }

        public CustomDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialogBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textRes), listener);
        }

        /**
         * false also turns off cancel on outside touch, whatever setCanceledOnTouchOutside says.
         */
        public CustomDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CustomDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        public CustomDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public CustomDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            // Inflated with no parent, so the root's own layout_ attributes are not applied.
            View root = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
            TextView titleView = root.findViewById(R.id.custom_dialog_title);
            titleView.setText(title);
            // A null or empty title hides the title view, so a dialog with only a message has no
            // blank header.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            TextView messageView = root.findViewById(R.id.custom_dialog_message);
            messageView.setText(message);
            messageView.setGravity(messageGravity);
            if (messageClickable) {
                // Without LinkMovementMethod the clickable spans in the message are drawn but do
                // not receive taps.
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            ViewGroup content = root.findViewById(R.id.custom_dialog_content);
            // A layout resource wins over a view; with neither set, the content container stays
            // empty.
            if (contentLayout != 0) {
                LayoutInflater.from(context).inflate(contentLayout, content, true);
            } else if (contentView != null) {
                content.addView(contentView);
            }
            // The positive button is stored on the dialog so setConfirmEnabled can reach it later.
            dialog.positiveButton = bindButton(dialog, root.findViewById(R.id.custom_dialog_positive),
                    positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            if (positiveColor != 0) {
                dialog.positiveButton.setTextColor(positiveColor);
            }
            bindButton(dialog, root.findViewById(R.id.custom_dialog_negative), negativeText, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(root);
            // Dialog.setCanceledOnTouchOutside(true) also makes a dialog cancelable, so it runs
            // first and setCancelable follows to restore the builder's value; the && keeps a
            // non-cancelable dialog from closing on an outside touch.
            dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            dialog.setOnDismissListener(dismissListener);
            return dialog;
        }

        /**
         * Hides the button when its text is empty and installs the click handler; the listener
         * runs before any dismiss, so it acts on a dialog that is still showing.
         */
        private static TextView bindButton(final CustomDialog dialog, TextView button, CharSequence text,
                                           final DialogInterface.OnClickListener listener, final int which) {
            button.setText(text);
            button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                // The dismiss is skipped only for the positive button of a gated dialog; the
                // negative button and ungated dialogs always dismiss after the listener, even when
                // the listener is null.
                if (!(dialog.confirmGated && which == DialogInterface.BUTTON_POSITIVE)) {
                    dialog.dismiss();
                }
            });
            return button;
        }
    }
}
