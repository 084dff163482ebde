/*
 * Posts and cancels app notifications on one channel, each opening the app through a pending
 * intent that carries a jump target. State is split across calls: cancelAll sets the jump target,
 * showById sets the notification id, and showWithExtras posts with whatever those fields hold.
 * init must be called first to supply the context and the system NotificationManager. handleIntent
 * posts a clear-notification event when an intent targets a NotifyActivity subclass.
 */
package com.renvivex.swstclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvivex.swstclient.activity.NotificationProxyActivity;
import com.renvivex.swstclient.module.base.activity.NotifyActivity;
import com.renvivex.swstclient.module.base.api.INotificationManager;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ClearNotificationAction;

import java.util.Map;

@Route(path = "/main/notifyManager")
public class NotifyManager implements INotificationManager {
    private Context context;
    private NotificationManager notificationManager;
    /**
     * Both start at 1 and persist across notifications until changed. Reusing notifyId replaces
     * the previous notification.
     */
    private int targetId = 1;
    private int notifyId = 1;

    private static final String CHANNEL_ID = "SSP_CHANNEL_ID";
    private static final String CHANNEL_NAME = "SSP_CHANNEL_NAME";
    private static final String CHANNEL_DESCRIPTION = "SSP notification channel";

    /**
     * Channels exist only from Android O. Creating one again with the same id is allowed, so this
     * runs before every notification.
     */
    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(CHANNEL_DESCRIPTION);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * From Android S the content intent opens NotificationProxyActivity directly; on older
     * versions it is a broadcast to PendingReceiver. Both paths put the jump target under
     * EXTRA_TARGET and add each map entry as an int extra. Request code 0 with FLAG_UPDATE_CURRENT
     * reuses one pending intent and overwrites its extras, so earlier notifications still showing
     * open with the newest target.
     */
    private PendingIntent buildPendingIntent(int jumpTarget, Map<String, Integer> extraInfoMap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Intent intent = new Intent(context, NotificationProxyActivity.class);
            intent.putExtra(PendingReceiver.EXTRA_TARGET, jumpTarget);
            if (extraInfoMap != null) {
                for (Map.Entry<String, Integer> entry : extraInfoMap.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
            }
            return PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            Intent intent = new Intent(context, PendingReceiver.class);
            intent.putExtra(PendingReceiver.EXTRA_TARGET, jumpTarget);
            if (extraInfoMap != null) {
                for (Map.Entry<String, Integer> entry : extraInfoMap.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
            }
            // FLAG_IMMUTABLE exists only from Android M, hence the extra version check.
            int flag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flag |= PendingIntent.FLAG_IMMUTABLE;
            }

            return PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, flag);

        }
    }

    private NotificationCompat.Builder buildNotificationBuilder(int jumpTarget, Map<String, Integer> extraInfoMap) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        // Auto-cancel removes the notification once its content intent is tapped.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setAutoCancel(true);
        builder.setContentIntent(buildPendingIntent(jumpTarget, extraInfoMap));
        return builder;
    }

    /**
     * An id of 0 clears every notification of this app instead of a single one.
     */
    @Override
    public void cancelById(int notifyId) {
        if (notifyId == 0) {
            notificationManager.cancelAll();
        } else {
            notificationManager.cancel(notifyId);
        }
    }

    @Override
    public Notification buildNotification(String msg, int jumpTarget) {
        createChannel();
        NotificationCompat.Builder builder = buildNotificationBuilder(jumpTarget, null);
        builder.setContentText(msg);
        return builder.build();
    }

    @Override
    public void showText(String text) {
        showWithExtras(text, null);
    }

    @Override
    public void cancelAll(int nTargetID) {
        this.targetId = nTargetID;
    }

    @Override
    public void handleIntent(Intent intent) {
        // Loads the intent's target class by name. If loading fails, the trace is printed and no
        // event is posted.
        if (intent == null || intent.getComponent() == null) return;

        Class<?> activityClz = null;
        try {
            activityClz = Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if (activityClz != null && NotifyActivity.class.isAssignableFrom(activityClz)) {
            EventBus.getInstance().post(new ClearNotificationAction("NotificationLogic.action_clear_notification_inside"));
        }

    }

    @Override
    public void init(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void showWithExtras(String text, Map<String, Integer> extraInfoMap) {
        // Uses the stored targetId and notifyId, so a repeated id replaces the existing
        // notification.
        createChannel();
        NotificationCompat.Builder builder = buildNotificationBuilder(targetId, extraInfoMap);
        builder.setContentText(text);
        notificationManager.notify(notifyId, builder.build());
    }

    @Override
    public void showById(int nNoteId) {
        this.notifyId = nNoteId;
    }
}
