package com.renvivex.swstclient.module.screen;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;

import androidx.annotation.Nullable;

import app.AppHolder;

import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.screen.helper.ScreenHelper;

/**
 * Pre-Q counterpart, started with plain startService. Its foreground notification has no service
 * type.
 */
public class ScreenRecordServiceNormal extends Service {

    private static final String TAG = "ScreenRecordServiceNor";

    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_DATA = "data";

    private MediaProjectionManager mProjectionManager;
    private VolumeController mVolumeController;
    private MediaProjection mMediaProjection;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "onCreate:");
        mProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        mVolumeController = new VolumeController(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy:");
        stopForeground(true);
        mVolumeController.destroy();
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            stopSelf();
            return super.onStartCommand(null, flags, startId);
        }
        // Uses the same notification id 3 as ScreenRecordService.
        startForeground(3,
                AppHolder.getNotifier().buildNotification(getString(R.string.module_screen_notification_capturing), Notification.PRIORITY_MAX));

        int resultCode = intent.getIntExtra(EXTRA_CODE, -1);
        Intent data = intent.getParcelableExtra(EXTRA_DATA);
        // Once a projection exists, the code and data from later starts are ignored.
        if (mMediaProjection == null) {
            mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
        }
        ScreenHelper.getInstance().setMediaProjection(mMediaProjection);
        Logger.d(TAG, "onStartCommand:");
        // Returns the default sticky mode. The system may restart this service with a null intent,
        // which the check above handles.
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }
}
