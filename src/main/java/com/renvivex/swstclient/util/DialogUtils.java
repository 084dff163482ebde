/*
 * Builds and shows the app's dialogs and adjusts view and dialog sizes. Most dialogs are
 * AlertDialogs in the light AppCompat dialog theme that back and outside touch can't cancel, so
 * their single button is the way out; that button dismisses first and then runs the caller's
 * Runnable or callback. The message helpers form a chain, showMessageDialog to showConfirmDialog
 * to showActionDialog, and each step fills in one more default. The lock dialog lives in a static
 * field that also acts as a guard, so only one is up at a time, and its dismiss listener clears
 * the field.
 */
package com.renvivex.swstclient.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.renvivex.libmyousdk.model.PlayAppInfo;
import com.renvivex.swstclient.AppConfig;
import com.renvivex.swstclient.R;
import com.renvivex.swstclient.dialog.TipDialog;
import com.renvivex.swstclient.module.base.util.AppConstants;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.base.util.ToastUtils;
import com.renvivex.swstclient.module.base.util.PreferenceUtil;
import com.renvivex.swstclient.module.base.view.CustomDialog;
import com.renvivex.swstclient.view.UpdateDialog;

import appcore.ExitCallback;
import app.AppHolder;
import device.DeviceHolder;

public class DialogUtils {

    /**
     * Current lock dialog, or null when none is held; showLockDialog sets it and its dismiss
     * listener clears it, which is what lets a later call build a new one.
     */
    private static Dialog lockDialog;
    private static Dialog tipDialog;

    private DialogUtils() {
    }

    /**
     * Package-private so the lock dialog's dismiss listener, and other classes in this package,
     * can reset the guard field.
     */
    static void setLockDialog(Dialog dialog) {
        lockDialog = dialog;
    }

    /**
     * Returns the dialog without showing it, so the caller must call show(). The message embeds
     * the device manager's max screen count: a count of 4 gives the mirror_maxdevice text filled
     * with "4". Back and outside touch are disabled, so OK is the only way to close it, and OK
     * always goes on to callback.onExit() when a callback is given.
     */
    public static Dialog createMaxDeviceDialog(Context context, final ExitCallback callback) {
        Dialog msgDialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog)
                .setMessage(context.getString(R.string.mirror_maxdevice,
                        String.valueOf(AppHolder.getDeviceManager().getMaxScreen())))
                .setPositiveButton(R.string.desktop_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onExit();
                        }
                    }
                })
                .create();
        msgDialog.setCancelable(false);
        msgDialog.setCanceledOnTouchOutside(false);
        return msgDialog;
    }

    /**
     * Works whether or not a dialog exists or is showing, and always drops the reference
     * afterwards, so a dismissed dialog is not kept.
     */
    public static void dismissTipDialog() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        tipDialog = null;
    }

    /**
     * Dismissing a showing lock dialog also fires its dismiss listener, which nulls the field. The
     * explicit null afterwards covers a dialog that was never shown or is already hidden.
     */
    public static void dismissLockDialog() {
        if (lockDialog != null && lockDialog.isShowing()) {
            lockDialog.dismiss();
        }
        lockDialog = null;
    }

    /**
     * Sets the window width to a fraction of the screen width and leaves the height alone. A ratio
     * of 0.8 on a 1080 px wide screen gives 864 px; the int cast drops any fraction. The dialog
     * must already have a window.
     */
    public static void setDialogWidthRatio(Dialog dialog, float sizeOfScreenWidth) {
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (DeviceUtils.getScreenWidth(dialog.getContext()) * sizeOfScreenWidth);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Passes -1 as the width, which setViewSize treats as "keep the current width".
     */
    public static void setViewHeight(View view, int height) {
        setViewSize(view, -1, height);
    }

    /**
     * The view's layout params must be MarginLayoutParams, or the cast throws ClassCastException.
     * requestLayout is needed because the params object is changed in place rather than set again.
     */
    public static void setViewMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.setMargins(left, top, right, bottom);
        view.requestLayout();
    }

    /**
     * A negative argument means "keep the current value", so MATCH_PARENT (-1) and WRAP_CONTENT
     * (-2) can't be applied through this method; 0 is a valid size. setLayoutParams is called even
     * when nothing changed.
     */
    public static void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (width >= 0) {
            lp.width = width;
        }
        if (height >= 0) {
            lp.height = height;
        }
        view.setLayoutParams(lp);
    }

    public static void setViewWidth(View view, int width) {
        setViewSize(view, width, -1);
    }

    /**
     * 构建普通对话框
     */
    public static Dialog showCustomDialog(Context context, String title, String msg,
                                          final String acceptButtonName, final String cancelButtonName,
                                          final Runnable confirmRunnable, final Runnable cancelRunnable,
                                          boolean isCancelable) {
        // Each part is optional. An empty or null title, message or button name leaves that part
        // out, and a null Runnable gives a button that runs nothing extra when tapped.
        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(context)
                .setCancelable(isCancelable);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(msg)) {
            builder.setMessage(msg);
        }
        if (!TextUtils.isEmpty(acceptButtonName)) {
            builder.setPositiveButton(acceptButtonName, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (confirmRunnable != null) {
                        confirmRunnable.run();
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(cancelButtonName)) {
            builder.setNegativeButton(cancelButtonName, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cancelRunnable != null) {
                        cancelRunnable.run();
                    }
                }
            });
        }
        // Unlike createMaxDeviceDialog, this dialog is shown before it is returned; the return
        // value lets the caller dismiss it later.
        CustomDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * 构建确认对话框
     *
     * @param strRes 文字内容资源文件
     */
    public static Dialog showMessageDialog(Context context, int strRes, final Runnable confirmRunnable) {
        // strRes must be a string resource id; getString throws Resources.NotFoundException for an
        // unknown id.
        return showConfirmDialog(context, context.getString(strRes), confirmRunnable);
    }

    public static Dialog showConfirmDialog(Context context, String msg,
                                           final Runnable confirmRunnable) {
        return showActionDialog(context, msg, context.getString(R.string.desktop_ok),
                confirmRunnable);
    }

    /**
     * Shows a one-button dialog that can't be cancelled. The button dismisses the dialog before it
     * runs actionRunnable, and a null Runnable only closes it. The width is set to
     * AppConstants.defaultScale of the screen width after show().
     */
    public static Dialog showActionDialog(Context context, String msg,
                                          String actionMsg, final Runnable actionRunnable) {
        Dialog msgDialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog)
                .setMessage(msg)
                .setPositiveButton(actionMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (actionRunnable != null) {
                            actionRunnable.run();
                        }
                    }
                })
                .create();
        msgDialog.setCancelable(false);
        msgDialog.setCanceledOnTouchOutside(false);
        msgDialog.show();
        setDialogWidthRatio(msgDialog, AppConstants.defaultScale);
        return msgDialog;
    }

    /**
     * Opens a tip dialog prefilled with the current device name. Confirm stores true under
     * "key_modify_device_name" in preferences and picks its toast by connection state:
     * settings_name_master_save_tips while connected, settings_name_save_tips otherwise.
     * confirmRunnable runs after the toast. Nothing is returned, so the caller can't dismiss this
     * dialog from outside.
     */
    public static void showModifyNameDialog(final Context context, final Runnable confirmRunnable) {
        Dialog modifyNameDialog = new TipDialog.TipDialogBuilder(context, false)
                .setContent(DeviceHolder.getInstance().getDeviceName())
                .setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PreferenceUtil.putBoolean("key_modify_device_name", true);
                        if (AppConfig.getInstance().isConnected()) {
                            ToastUtils.show(context,
                                    context.getString(R.string.settings_name_master_save_tips));
                        } else {
                            ToastUtils.show(context,
                                    context.getString(R.string.settings_name_save_tips));
                        }
                        if (confirmRunnable != null) {
                            confirmRunnable.run();
                        }
                    }
                }).create();
        modifyNameDialog.show();
    }

    /**
     * The title is update_new_version_found filled with appInfo's version, and the update button's
     * click goes straight to the given listener; appInfo must be non-null.
     */
    public static void showUpdateDialog(PlayAppInfo appInfo, final Context context, View.OnClickListener actionRunnable) {
        Dialog updateDialog = new UpdateDialog.UpdateDialogBuilder(context)
                .setTitle(context.getString(R.string.update_new_version_found,
                        appInfo.getAppVersion()))
                .setDescription(appInfo.getDescription())
                .setOnUpdateClickListener(actionRunnable)
                .create();
        updateDialog.show();
    }

    /**
     * Only one lock dialog can exist. If one is already held, the call returns at once, even when
     * it comes with a different exitRunnable or context.
     */
    public static void showLockDialog(Context context, final Runnable exitRunnable) {
        if (lockDialog != null) {
            return;
        }
        lockDialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog)
                .setMessage(R.string.desktop_lock)
                .setPositiveButton(R.string.desktop_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exitRunnable.run();
                    }
                })
                .create();
        // The field is cleared on any dismissal, including one from dismissLockDialog, so
        // showLockDialog can build a fresh dialog next time.
        lockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setLockDialog(null);
            }
        });
        // With back and outside touch disabled, the dialog goes away only through its exit button
        // or dismissLockDialog.
        lockDialog.setCancelable(false);
        lockDialog.setCanceledOnTouchOutside(false);
        lockDialog.show();
    }

}
