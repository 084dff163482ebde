package com.renvivex.swstclient.module.base.api;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.renvivex.swstclient.module.base.serviceloader.IServiceInterface;

import appcore.ExitCallback;

/**
 * Every show method takes the Context to show in. The confirm and tip dialogs run the given
 * Runnable when their buttons are pressed.
 */
public interface IViewHelper extends IServiceInterface {
    /**
     * 加载Button点击后调用
     */
    public void showLoading(final Context context,
                            Runnable task);

    /**
     * The delay is given in whole seconds, unlike EventBus.postDelayed, which takes milliseconds.
     */
    public void showDelayed(final Context context, final int delaySeconds,
                            Runnable timerTask);

    public void showToast(final Context context,
                          Runnable messageTask);

    /**
     * 获取菊花加载对话框
     */
    public Dialog createDialog(Context context, ExitCallback exitCallback);

    /**
     * 关闭所有展示出来的dialog
     */
    public void dismissAll();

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
     * Takes the four padding values in the same left, top, right, bottom order as View.setPadding.
     */
    public void setPadding(View view, int left, int top,
                           int right, int bottom);

    public void setViewVisibility(View view, int visible);

}
