/*
 * Service interface of dialog and layout helpers. It covers a lock dialog for a loading button,
 * message, tip, confirm and rename dialogs that run the caller's Runnables, a max-device dialog
 * built with an ExitCallback, and setters for dialog width, margins and view width.
 * dismissLockDialog takes no argument, so an implementation must keep hold of the lock dialog it
 * showed. showMessageDialog is overloaded: the string-resource form returns nothing, while the
 * title-and-text form returns its Dialog.
 */
package com.renvivex.swstclient.module.base.api;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.renvivex.swstclient.module.base.serviceloader.IServiceInterface;

import appcore.ExitCallback;

public interface IViewHelper extends IServiceInterface {
    /**
     * 加载Button点击后调用
     */
    public void showLockDialog(final Context context,
                            Runnable task);

    /**
     * Shows the string resource message with one confirm button.
     */
    public void showMessageDialog(final Context context, final int message,
                                  Runnable confirmTask);

    public void showModifyNameDialog(final Context context,
                          Runnable messageTask);

    /**
     * 最大设备数提示对话框
     */
    public Dialog createMaxDeviceDialog(Context context, ExitCallback exitCallback);

    /**
     * 关闭锁定对话框
     */
    public void dismissLockDialog();

    /**
     * 设置dialog宽度
     *
     * @param dialog      要设置宽度的dialog
     * @param widthPrecentage 窗口大小占全屏幕大小的百分比，取值从0 到1
     */
    public void setDialogWidth(Dialog dialog, float widthPrecentage);

    /**
     * 显示确认框
     */
    public void showConfirmDialog(Context context,
                                  String title, String context2, String positiveButtonContent, String negativeButtonContent,
                                  Runnable positiveButtonTask, Runnable negativeButtonTask, boolean cancelOnTouchOutside);


    /**
     * 显示message对话框，有标题，有内容
     */
    public Dialog showMessageDialog(Context context,
                                    String title, String message, Runnable confirmTask);

    /**
     * 仅仅提示信息，只有一个confirm功能按钮
     */
    public void showTipDialog(Context context,
                              String message, Runnable confirmTask);

    /**
     * Takes the four margins in the same left, top, right, bottom order as View.setPadding.
     */
    public void setMargins(View view, int left, int top,
                           int right, int bottom);

    /**
     * Takes an absolute int width, unlike setDialogWidth, where a fraction such as 0.8 means
     * eighty percent of the screen width.
     */
    public void setViewWidth(View view, int width);

}
