/*
 * Handles notification taps on versions before Android S. The target extra picks the action: 1 or
 * a missing extra launches the screen, 2 brings the app's running task to front, and other values
 * do nothing. An action extra of 1 also posts a screen request on the event bus one second later.
 */
package com.renvivex.swstclient;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ServerAskAction;

import java.util.List;

import launcher.ScreenLauncher;

public class PendingReceiver extends BroadcastReceiver {
    public static final String EXTRA_TARGET = "key_target";

    /**
     * Moves the first running task whose top activity belongs to this package to the front. If no
     * task matches, nothing happens.
     */
    private void bringAppToFront(Context context) {
        ActivityManager actMag = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = actMag.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo task : runningTasks) {
            if (context.getPackageName().equals(task.topActivity.getPackageName())) {
                actMag.moveTaskToFront(task.id, ActivityManager.MOVE_TASK_WITH_HOME);
                break;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int targetId = intent.getIntExtra(EXTRA_TARGET, 1);
        if (targetId == 1) {
            ScreenLauncher.launch();
        } else if (targetId == 2) {
            bringAppToFront(context);
        }

        if (intent.hasExtra("action") && intent.getIntExtra("action", -1) == 1) {
            EventBus.getInstance().postDelayed(new ServerAskAction<>("BaseVideoStreamLogic.action_server_ask_screen"), 1000L);
        }
    }
}
