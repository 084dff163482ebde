/*
 * Extends the push SDK's PushManager with the app's own dialog and page navigation for push
 * messages. createMessageDialog builds a CustomDialog from a message's content. Each button is
 * added only when the message carries an action for it and the content gives a non-empty label. A
 * click hands that action to the inherited executeAction. showPage maps a page tag to an activity,
 * the screen launcher or a web page, and logs any tag it does not know.
 */
package com.renvivex.swstclient.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.talretec.messagepushsdk.PushManager;
import com.talretec.messagepushsdk.model.PushMessage;
import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.R;
import com.renvivex.swstclient.module.base.view.CustomDialog;
import com.renvivex.swstclient.module.settings.activity.AboutActivity;
import com.renvivex.swstclient.module.settings.activity.SettingsActivity;

import launcher.ScreenLauncher;
import web.WebPageLauncher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PushDialogManager extends PushManager {
    private static final String TAG = "PushManagerClient";

    public PushDialogManager(@NotNull final Context context, boolean isDebug) {
        super(context, false, isDebug);
    }

    /**
     * The dialog and which arguments are ignored; only the message's negative action matters.
     */
    private void onNegativeClicked(PushMessage pushMessage, DialogInterface dialog, int which) {
        executeAction(pushMessage.getNegative());
    }

    private void onPositiveClicked(PushMessage pushMessage, DialogInterface dialog, int which) {
        executeAction(pushMessage.getPositive());
    }

    @NotNull
    @Override
    public Dialog createMessageDialog(@NotNull final PushMessage.Content content, @NotNull final PushMessage pushMessage) {
        final CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getContext())
                .setTitle(content.getTitle())
                .setMessage(content.getMessage())
                .setCancelable(pushMessage.getCancelable());
        // Without an action or without a label the button is left out, so a message can yield a
        // dialog with no buttons.
        if (pushMessage.getNegative() != null && !TextUtils.isEmpty(content.getNegative())) {
            builder.setNegativeButton(content.getNegative(), (dialog, which) -> onNegativeClicked(pushMessage, dialog, which));
        }
        if (pushMessage.getPositive() != null && !TextUtils.isEmpty(content.getPositive())) {
            builder.setPositiveButton(content.getPositive(), (dialog, which) -> onPositiveClicked(pushMessage, dialog, which));
        }
        return builder.create();
    }

    @Override
    public void showPage(@Nullable final String pageTag) {
        // Calling equals on the constant tolerates a null tag, which falls through to the warning.
        if ("about".equals(pageTag)) {
            getContext().startActivity(new Intent(getContext(), AboutActivity.class));
        } else if ("setting".equals(pageTag)) {
            getContext().startActivity(new Intent(getContext(), SettingsActivity.class));
        } else if ("device".equals(pageTag)) {
            // The device page goes through ScreenLauncher and does not use the context.
            ScreenLauncher.launch();
        } else if ("userExp".equals(pageTag)) {
            // The web page gets its title and URL from string resources.
            WebPageLauncher.open(getContext().getString(R.string.user_experience_plan_title),
                    getContext().getString(R.string.url_of_user_experience_plan));
        } else {
            Logger.warn(TAG, "Can't launch page with tag:" + pageTag);
        }
    }
}
