/*
 * Service interface for status-bar notifications. It builds a notification under a caller-chosen
 * id, shows one by id, as plain text or with extras, cancels by id or by type, and handles the
 * Intent that a tapped notification delivers. The same int id links buildNotification, showById
 * and cancelById. Interface fields are implicitly static and final, so the values below are
 * constants even without the final keyword.
 */
package com.renvivex.swstclient.module.base.api;

import android.app.Notification;
import android.content.Intent;

import com.renvivex.swstclient.module.base.serviceloader.IServiceInterface;

import java.util.Map;

/**
 * 系统通知栏相关
 */
public interface INotificationManager  extends IServiceInterface {
    /**
     * 构建一个Notification带有特殊的ID
     *
     * @param content
     * @param id
     */
    public Notification buildNotification(String content, int id);

    /**
     * 可以增加通知Id，用于增加自定义同一类型通知，可以更新Notification
     */
    public void showById(int id);

    /**
     * 显示一条通知，默认文本通知
     */
    public void showText(String message);

    /**
     * 参数可以对应任意类型的通知，如intent启动的数据
     */
    public void showWithExtras(String taskId, Map<String, Integer> dataMap);

    /**
     * Intent Key
     */
    public static String ACTION_KEY = "action";

    /**
     * Message Type
     */
    public static int TYPE_INFO = 1;
    public static int TYPE_WARNING = 2;

    /**
     * Notification priority
     */
    public static int PRIORITY_LOW = 1;
    /**
     * Priority values rise by one per level, from PRIORITY_LOW at 1 to PRIORITY_URGENT at 5.
     */
    public static int PRIORITY_DEFAULT = 2;
    public static int PRIORITY_HIGH = 3;
    public static int PRIORITY_MAX = 4;
    public static int PRIORITY_URGENT = 5;

    /**
     * CHANNEL
     */

    public static int CHANNEL_DEFAULT = 1;

    /**
     * 取消指定通知
     */
    public void cancelById(int id);

    /**
     * 取消通知
     */
    public void cancelAll(int type);

    /**
     * 处理通知跳转Intent事件.
     */
    public void handleIntent(Intent intent);
}
