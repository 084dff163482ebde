package com.renvivex.swstclient.module.screen;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.ServiceCompat;

import app.AppHolder;

import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.screen.helper.ScreenHelper;

/**
 * Used only from API 29 up, where a media-projection foreground service type is required. Older
 * devices get ScreenRecordServiceNormal instead.
 */
@RequiresApi(api = Build.VERSION_CODES.Q)
public class ScreenRecordService extends Service {

    private static final String TAG = "ScreenRecordService";

    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_DATA = "data";

    private MediaProjectionManager mProjectionManager;
    private VolumeController mVolumeController;
    private MediaProjection mMediaProjection;

    @Override
    public IBinder onBind(Intent intent) {
        throw null;
    }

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
            Logger.d(TAG, "mMediaProjection stop:" + mMediaProjection);
            mMediaProjection = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent there is no result code or consent data to build a projection from, so
        // the service stops instead of going foreground.
        if (intent == null) {
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        // The media-projection foreground type must be active before getMediaProjection is called,
        // so this runs first. Notification id 3 is the same one ScreenRecordServiceNormal uses.
        ServiceCompat.startForeground(this, 3,
                AppHolder.getNotifier().buildNotification(getString(R.string.module_screen_notification_capturing), Notification.PRIORITY_MAX), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);

        // If the extra is missing, the code falls back to -1, which is the value of
        // Activity.RESULT_OK.
        int resultCode = intent.getIntExtra(EXTRA_CODE, -1);
        Intent data = intent.getParcelableExtra(EXTRA_DATA);
        // && binds tighter than ||. A projection is created when none is held, or when the helper
        // has lost its projection on SDK above Q. On Q itself an existing one is reused.
        if (mMediaProjection == null || !ScreenHelper.getInstance().hasProjection()
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
            Logger.d(TAG, "mMediaProjection start:" + mMediaProjection);
        }
        // The projection is published even when reused, so the helper always sees the one this
        // service owns.
        ScreenHelper.getInstance().setMediaProjection(mMediaProjection);
        Logger.d(TAG, "onStartCommand:");
        // Not sticky: after a kill the system will not restart the service with a stale consent.
        return Service.START_NOT_STICKY;
    }
}
