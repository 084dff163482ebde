package com.renvivex.swstclient.module.screen.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ScreenProjectionAction;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.screen.ScreenRecordService;
import com.renvivex.swstclient.module.screen.ScreenRecordServiceNormal;
import com.renvivex.swstclient.module.screen.helper.ScreenHelper;

/**
 * Short-lived activity that asks for screen-capture consent, hands the result to a recording
 * service, then finishes.
 */
public class ScreenPermissionActivity extends Activity {

    private static final int REQUEST_CODE = 1;

    private Handler mHandler;

    /**
     * The main-looper handler lets the delayed service start run after finish() has closed this
     * activity.
     */
    public ScreenPermissionActivity() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager)
                getSystemService(MEDIA_PROJECTION_SERVICE);
        // The result comes back in onActivityResult under REQUEST_CODE 1.
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_CODE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent that arrives while consent is pending closes this instance without starting
        // anything.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // 先发一个action让该activity移动到后台，再延迟启动录屏服务
                if (DeviceUtils.isChromeOsBelowR(this)) {
                    EventBus.getInstance().post(new ScreenProjectionAction<>("ScreenProjectionLogic.action_move_task_back"));
                    // The 500 ms delay gives the task time to move to the back before the service
                    // starts.
                    mHandler.postDelayed(() -> dispatchStartService(resultCode, data), 500);
                } else {
                    startScreenRecordService(resultCode, data);
                }
            } else {
                // On denial or cancel, the paused flag is cleared and a null projection is
                // published for whoever is waiting.
                ScreenHelper.getInstance().setPaused(false);
                ScreenHelper.getInstance().setMediaProjection(null);
            }
        }
        // The activity finishes on every path, including unknown request codes.
        finish();
    }

    private void dispatchStartService(int resultCode, Intent data) {
        startScreenRecordService(resultCode, data);
    }

    private void startScreenRecordService(int resultCode, Intent data) {
        // From Q the service is started with startForegroundService. ScreenRecordService calls
        // startForeground at the top of onStartCommand for any non-null intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent service = new Intent(this, ScreenRecordService.class);
            service.putExtra(ScreenRecordService.EXTRA_CODE, resultCode);
            service.putExtra(ScreenRecordService.EXTRA_DATA, data);
            startForegroundService(service);
        } else {
            Intent serviceNor = new Intent(this, ScreenRecordServiceNormal.class);
            serviceNor.putExtra(ScreenRecordServiceNormal.EXTRA_CODE, resultCode);
            serviceNor.putExtra(ScreenRecordServiceNormal.EXTRA_DATA, data);
            startService(serviceNor);
        }
    }
}
