/*
 * A started, never-bound service. Each start command promotes it to a foreground service of the
 * connected-device type, showing a notification built by the shared notifier.
 */
package com.renvivex.swstclient;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import androidx.core.app.ServiceCompat;

import app.AppHolder;

/**
 * Keeps the app in the foreground, with a notification that brings it back, while a receiver is
 * connected.
 */
public class ConnectedService extends Service {
    /**
     * Every start reuses this id, so a repeated start replaces the one notification rather than
     * adding another.
     */
    private static final int NOTIFICATION_ID = 0x5c;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ServiceCompat.startForeground(this, NOTIFICATION_ID,
                AppHolder.getNotifier().buildNotification(getString(R.string.connected_notification), 1),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service, so
        // it runs again only when started again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
