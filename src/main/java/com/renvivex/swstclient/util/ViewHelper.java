/*
 * Registered with ARouter at "/main/viewHelper", it implements IViewHelper by forwarding each call
 * except the empty init to a static DialogUtils helper. The only added logic is in the
 * string-based showMessageDialog, which fills in fixed button settings.
 */
package com.renvivex.swstclient.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvivex.swstclient.R;
import com.renvivex.swstclient.module.base.api.IViewHelper;
import appcore.ExitCallback;

@Route(path = "/main/viewHelper")
public class ViewHelper implements IViewHelper {

    @Override
    public void init(Context context) {

    }

    @Override
    public void showLockDialog(Context context, Runnable action) {
        DialogUtils.showLockDialog(context, action);
    }
    
   @Override
    public void showMessageDialog(Context context, int message, Runnable action) {
        DialogUtils.showMessageDialog(context, message, action);
    }

    @Override
    public void showModifyNameDialog(Context context, Runnable action) {
        DialogUtils.showModifyNameDialog(context, action);
    }

    @Override
    public Dialog createMaxDeviceDialog(Context context, ExitCallback callback) {
        return DialogUtils.createMaxDeviceDialog(context, callback);
    }

    @Override
    public void dismissLockDialog() {
        DialogUtils.dismissLockDialog();
    }

    /**
     * The ratio is passed to DialogUtils.setDialogWidthRatio unchanged.
     */
    @Override
    public void setDialogWidth(Dialog dialog, float ratio) {
        DialogUtils.setDialogWidthRatio(dialog, ratio);
    }
 
    /**
     * Maps onto DialogUtils.showCustomDialog with the same argument order and discards the Dialog
     * it returns.
     */
    @Override
    public void showConfirmDialog(Context context, String title, String message, 
                              String positiveText, String negativeText, 
                              Runnable positiveAction, Runnable negativeAction,
                              boolean cancelable) {
       DialogUtils.showCustomDialog(context, title, message,
                                 positiveText, negativeText,
                                 positiveAction, negativeAction, 
                                 cancelable);
    }

    /**
     * Supplies the desktop_ok string as the only button and gives it the action. It passes no
     * negative button, makes the dialog non-cancelable and returns the Dialog from
     * showCustomDialog.
     */
    @Override
    public Dialog showMessageDialog(Context context, String title, String message, Runnable action) {
        return DialogUtils.showCustomDialog(context, title, message, context.getString(R.string.desktop_ok), null, action, null, false);
    }

    /**
     * Goes to DialogUtils.showConfirmDialog, not to this class's showConfirmDialog, so only a
     * title and one action are passed.
     */
    @Override
    public void showTipDialog(Context context, String title, Runnable action) {
        DialogUtils.showConfirmDialog(context, title, action);
    }
 
    /**
     * Forwards the four margin values unchanged to DialogUtils.setViewMargins.
     */
    @Override
    public void setMargins(View view, int left, int top, int right, int bottom) {
        DialogUtils.setViewMargins(view, left, top, right, bottom);
    }

    @Override
    public void setViewWidth(View view, int width) {
        DialogUtils.setViewWidth(view, width);
    }
}
