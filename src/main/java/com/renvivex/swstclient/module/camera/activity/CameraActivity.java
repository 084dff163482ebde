/*
 * Runs a camera capture screen that encodes camera frames and pushes them through the app's data
 * sender, with controls for start/pause, flashlight, clarity and exit. The recorder is built
 * lazily once the window gets focus. Its frame callbacks feed both the living status helper and
 * the sender. Connection results, server resolution changes, exit requests and key-frame requests
 * arrive as event-bus subscriptions. Each toggle keeps its current state in its view's integer
 * tag, and the streaming flag decides which encoded frames are reported to the helper. Teardown
 * runs from onDestroy: helper, recorder and orientation listener are released at once, and
 * subscriptions and the handler are dropped 500 ms later.
 */
package com.renvivex.swstclient.module.camera.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.AppHolder;

import appcore.ExitCallback;

import com.renvivex.libscreencamera.MediaCodecInitException;
import com.renvivex.libscreencamera.base.SurfaceDrawTask;
import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.AppConfig;
import com.renvivex.swstclient.module.base.activity.GrabableBaseActivity;
import com.renvivex.swstclient.module.base.api.connectmode.IConnectModeManager;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.LifecycleObserver;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;
import com.renvivex.swstclient.module.base.component.action.CameraAction;
import com.renvivex.swstclient.module.base.component.action.ServerAskAction;
import com.renvivex.swstclient.module.base.component.params.EncodeParams;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.base.util.StatisticsUtil;
import com.renvivex.swstclient.module.base.util.ScreenSetup;
import com.renvivex.swstclient.module.base.util.ToastUtils;
import com.renvivex.swstclient.module.base.util.TimeUtil;
import com.renvivex.swstclient.module.camera.R;
import com.renvivex.swstclient.module.camera.helper.CameraLivingStatusHelper;
import com.renvivex.swstclient.module.camera.helper.OrientationHelper;
import com.renvivex.swstclient.module.camera.logic.CameraLogic;

import listener.FrameListener;

import io.reactivex.functions.Consumer;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.util.concurrent.TimeUnit;

import observer.ObserverHost;

import recorder.CameraRecorder;

import render.RenderTarget;

/**
 * 摄像头activity
 *
 */
public class CameraActivity extends GrabableBaseActivity
        implements View.OnClickListener, Chronometer.OnChronometerTickListener, ExitCallback, FrameListener,
        SurfaceDrawTask.FrameCallback, ChannelFutureListener, OrientationHelper.Listener, ObserverHost,
        LifecycleObserver {

    /**
     * Tag on the control view while the button offers "start"; toggleRecording reads it to decide
     * which way to switch.
     */
    private static final int RECORD_START_TAG = 1;

    /**
     * Tag on the control view while recording is shown, so the next press pauses.
     */
    private static final int RECORD_STOP_TAG = 0;

    /**
     * Debounce window for clarity changes: taps at 0 and 200 ms cancel each other, so only the
     * second value reaches the helper, at 500 ms.
     */
    private static final int MESSAGE_DELAY_MS = 300;

    private FrameLayout activityFrame;

    private ImageView flashlightView;

    private ImageView controlView;

    private TextView clarityTextView;

    private ImageView tipsView;

    private Chronometer timeChronometer;

    /**
     * Milliseconds shown on the chronometer, built only by chronometer ticks, so a pause freezes
     * it and a restart continues from the same total.
     */
    private long elapsedTime;

    /**
     * Set once the encoder delivers its parameter-set bytes and cleared on clarity or resolution
     * changes; while false, encoded frames are still sent but not reported to the helper.
     */
    private boolean streaming;

    private CameraRecorder recorder;

    private ObjectAnimator tipsAnimator;

    private TextureView previewTexture;

    /**
     * Elapsed-realtime stamp of a successful connection; zero means no duration is pending, which
     * makes the running-time report fire at most once.
     */
    private long startTime;

    private OrientationHelper orientationListener;

    private CameraLivingStatusHelper livingStatusHelper;

    private Dialog errorDialog;

    private IConnectModeManager connectModeManager = AppHolder.getConnectModeManager();

    // 是否连接成功
    private boolean connected;

    /**
     * True until the first start press, which switches the connect mode instead of only resuming;
     * stopStreaming skips the exit events while it is still true.
     */
    private boolean isFirstStart = true;

    /**
     * Cleared when streaming finishes so a later focus change cannot rebuild the recorder on a
     * dying screen.
     */
    private boolean resumable = true;

    private CameraLogic cameraLogic;

    /**
     * Main-looper handler that delivers debounced clarity values; it is created again on demand if
     * it has been dropped.
     */
    private Handler handler;
    // 是否是服务端主动退出的
    private boolean isExitFromServer = false;

    private void setFlashlightOff() {
        // Tag 273 marks the "on" icon state that toggleFlashlight checks on the next tap.
        flashlightView.setTag(274);
        flashlightView.setImageResource(R.drawable.icon_camera_flashlight_off);
        StatisticsUtil.onEvent("client_camera_light_close");
    }

    private void setFlashlightOn() {
        flashlightView.setTag(273);
        flashlightView.setImageResource(R.drawable.icon_camera_flashlight_on);
        StatisticsUtil.onEvent("client_camera_light_open");
    }

    private void startTipsBlink() {
        // Alpha goes 1 to 0 to 1 every second and repeats until stopTipsBlink ends it.
        tipsAnimator = ObjectAnimator.ofFloat(tipsView, "alpha", 1, 0, 1);
        tipsAnimator.setDuration(1000);
        tipsAnimator.setRepeatCount(ValueAnimator.INFINITE);
        tipsAnimator.setRepeatMode(ValueAnimator.RESTART);
        tipsAnimator.start();
    }

    private void showRecording() {
        controlView.setTag(RECORD_STOP_TAG);
        controlView.setImageResource(R.drawable.icon_camera_record_stop);
        startTipsBlink();
        livingStatusHelper.startLiving();
    }

    private void stopTipsBlink() {
        // The animator is null until the first start, so pausing before then must not touch it.
        if (tipsAnimator != null && tipsAnimator.isRunning()) {
            tipsAnimator.end();
        }
    }

    private void showRecordingStopped() {
        stopTipsBlink();
        controlView.setTag(RECORD_START_TAG);
        controlView.setImageResource(R.drawable.icon_camera_record_start);
        timeChronometer.stop();
        livingStatusHelper.stopLiving();
    }

    private void onStreamFinished(boolean exitFromServer) {
        // Cleared first so the focus callback does not recreate the recorder while it is being
        // torn down.
        resumable = false;
        resetConnectMode();
        if (handler != null) {
            // Drops a pending clarity message so it cannot reach a helper that stopStreaming is
            // about to release.
            handler.removeMessages(273);
        }
        stopStreaming(exitFromServer);
        // A session that never connected is counted as a failure instead of reporting a duration.
        if (connected) {
            reportRunningTime();
        } else {
            StatisticsUtil.onEvent("client_camera_failure");
        }
    }

    private void resetConnectMode() {
        connectModeManager.reset();
    }

    private void reportRunningTime() {
        if (startTime != 0) {
            StatisticsUtil.onEventDuration("client_camera_running_time", startTime);
            // Zeroing prevents a second report when both onError and onStreamFinished run.
            startTime = 0;
        }
    }

    private void toggleClarity() {
        // The stream restarts with the new clarity, so frames are not reported until fresh
        // parameter bytes arrive.
        streaming = false;
        livingStatusHelper.resetStream();
        // The value passed on is the tag being left: from 290 the helper receives 290 and the view
        // flips to 289, and the reverse.
        if ((int) clarityTextView.getTag() == 290) {
            sendDelayedMessage(290);
            clarityTextView.setTag(289);
            clarityTextView.setText(getString(R.string.camera_hd));
            StatisticsUtil.onEvent("client_camera_mode", "clarity_mode", "Smooth");
        } else if ((int) clarityTextView.getTag() == 289) {
            sendDelayedMessage(289);
            clarityTextView.setTag(290);
            clarityTextView.setText(getString(R.string.camera_smooth));
            StatisticsUtil.onEvent("client_camera_mode", "clarity_mode", "HD");
        }
    }

    private void toggleRecording() {
        // On the very first press a connect-mode lock reported by the device check blocks the
        // start entirely.
        if (isFirstStart && DeviceUtils.checkConnectModeLock(this)) {
            return;
        }
        if ((int) controlView.getTag() == RECORD_START_TAG) {
            ScreenSetup.init();
            if (isFirstStart) {
                // The first start only switches the connect mode; the chronometer waits for the
                // connect-success event.
                connectModeManager.switchMode(this, false);
                isFirstStart = false;
                clarityTextView.setVisibility(View.VISIBLE);
                tipsView.setVisibility(View.VISIBLE);
                StatisticsUtil.onPageStart("camera");
                StatisticsUtil.onEvent("client_camera_start");
            } else {
                // On a later resume there is no new connection event, so the chronometer and grab
                // button are restored here.
                timeChronometer.start();
                findViewById(R.id.grab_screen_button).setVisibility(View.VISIBLE);
            }
            showRecording();
        } else if ((int) controlView.getTag() == RECORD_STOP_TAG) {
            showRecordingStopped();
            StatisticsUtil.onEvent("client_camera_pause");
        }
    }

    private void toggleFlashlight() {
        if (recorder == null) {
            return;
        }
        // The current tag value is handed to the recorder, and the view then flips to the opposite
        // state.
        if ((int) flashlightView.getTag() == 273) {
            recorder.setFlashMode(273);
            setFlashlightOff();
        } else if ((int) flashlightView.getTag() == 274) {
            recorder.setFlashMode(274);
            setFlashlightOn();
        }
    }

    private void addPreview() {
        previewTexture = new TextureView(this);
        previewTexture.setOnClickListener(this);
        previewTexture.setId(R.id.id_camera_preview);
        // The recorder is installed as the texture listener before the view is attached, so it
        // receives the surface once it is available.
        initRecorder();
        // Index 0 puts the preview beneath the buttons already in the frame.
        activityFrame.addView(previewTexture, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void initRecorder() {
        try {
            // Encoder size is fixed at 1920 by 1080; resolution changes later come from the server
            // event.
            recorder = new CameraRecorder(this, 289, 1920, 1080);
            recorder.addFrameListener(this);
            recorder.setFrameCallback(this);
            recorder.setErrorCallback(this);
            previewTexture.setSurfaceTextureListener(recorder);
            livingStatusHelper = new CameraLivingStatusHelper(recorder);
        } catch (MediaCodecInitException e) {
            e.printStackTrace();
            // Without an encoder there is nothing to stream: the failure is counted and the screen
            // closes.
            onError(-1, e.getMessage());
            exitActivity(false);
        }
    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message code 273 carries a clarity value in arg1; other codes are ignored.
                if (msg.what == 273) {
                    livingStatusHelper.setClarity(msg.arg1);
                }
            }
        };
    }

    private void sendDelayedMessage(final int clarity) {
        if (handler == null) {
            initHandler();
        }
        // Cancelling the pending message before queuing the new one is what makes rapid taps
        // collapse into one change.
        handler.removeMessages(273);
        Message message = Message.obtain();
        message.what = 273;
        message.arg1 = clarity;
        handler.sendMessageDelayed(message, MESSAGE_DELAY_MS);
    }

    private void initOrientation() {
        // The listener starts from the display's current rotation so later changes are measured
        // against it.
        orientationListener = new OrientationHelper(this, getWindowManager().getDefaultDisplay().getRotation());
        if (orientationListener.isAvailable()) {
            orientationListener.enable();
        }
    }

    private void bindViews() {
        activityFrame = findViewById(R.id.camera_activity_frameLayout);
        flashlightView = findViewById(R.id.camera_flashlight_imageView);
        controlView = findViewById(R.id.camera_control_imageView);
        tipsView = findViewById(R.id.camera_tips_imageView);
        findViewById(R.id.camera_cancel_textView).setOnClickListener(this);
        clarityTextView = findViewById(R.id.camera_clarity_textView);
        timeChronometer = findViewById(R.id.camera_time_chronometer);
        clarityTextView.setVisibility(View.GONE);
        flashlightView.setOnClickListener(this);
        // The flashlight control is hidden on Chrome OS but still takes up its space.
        flashlightView.setVisibility(DeviceUtils.isChromeOs(this) ? View.INVISIBLE : View.VISIBLE);
        controlView.setOnClickListener(this);
        clarityTextView.setOnClickListener(this);
        timeChronometer.setOnChronometerTickListener(this);
        // Initial clarity tag 290 matches the "smooth" text; toggleClarity relies on the tag and
        // text staying paired.
        clarityTextView.setTag(290);
        clarityTextView.setText(getString(R.string.camera_smooth));
        controlView.setTag(RECORD_START_TAG);
        controlView.setImageResource(R.drawable.icon_camera_record_start);
        timeChronometer.setText(TimeUtil.formatDuration(elapsedTime, "time_long_type"));
        // The flashlight starts in the "on" tag state, so the first tap takes the 273 branch.
        setFlashlightOn();
        StatisticsUtil.onEvent("client_camera_mode", "clarity_mode", "HD");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.getInstance().setFullScreen(false);
        setContentView(R.layout.activity_camera);
        DeviceUtils.keepScreenOn(this);
        bindViews();
        initOrientation();
        cameraLogic = new CameraLogic();
        // The dialog is built once here and shown later by the out-of-range event.
        errorDialog = AppHolder.getViewHelper().createMaxDeviceDialog(this, this);
        // The listener is attached after initOrientation creates the helper, which must run first.
        orientationListener.setListener(this);
        // Created eagerly so clarity taps and onStreamFinished find a handler.
        initHandler();
        connectModeManager.setCurrentMode(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The helper exists only after the first focus change; on Chrome OS it is not paused or
        // resumed with visibility.
        if (livingStatusHelper != null && isNotChromeOs()) {
            livingStatusHelper.resume();
        }
    }

    private boolean isNotChromeOs() {
        return !DeviceUtils.isChromeOs(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The recorder is built on the first focus change that finds it missing, unless streaming
        // has already finished.
        if (recorder == null && resumable) {
            addPreview();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Black background while the screen is not visible.
        activityFrame.setBackgroundColor(Color.BLACK);
        if (livingStatusHelper != null && isNotChromeOs()) {
            livingStatusHelper.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears this screen from the connect-mode manager before stream shutdown resets it.
        connectModeManager.setCurrentMode(null);
        Logger.debug(TAG, "onDestroy isExitFromServer: " + isExitFromServer);
        // isExitFromServer was stored by exitActivity before finishing, so the exit event is
        // skipped when the server ended the session.
        onStreamFinished(isExitFromServer);
        // Subscriptions and the handler are released after a delay, so callbacks posted during
        // shutdown still find them; this is the last use of the handler here.
        handler.postDelayed(this::releaseResources, 500);
    }

    private void stopStreaming(boolean exitFromServer) {
        // Before the first start no window was counted or connected, so nothing is reported to the
        // server logic.
        if (!isFirstStart) {
            EventBus.getInstance().post(new ActionEvent<>("ConnectServerLogic.action_reduce_window_num"));
            if (!exitFromServer) {
                EventBus.getInstance().post(new CameraAction("CameraLogic.action_exit"));
            }
        }
        if (livingStatusHelper != null) {
            livingStatusHelper.release();
        }
        timeChronometer.stop();
        if (recorder != null) {
            recorder.release();
            // Nulling the recorder makes the flashlight, focus and send-failure paths no-ops
            // afterwards.
            recorder = null;
        }
        releaseOrientation();
    }

    private void releaseResources() {
        removeObserver();
        cameraLogic.removeObserver();
        cameraLogic = null;
        handler = null;
    }

    @Override
    public void onChronometerTick(final Chronometer chronometer) {
        // Each tick is counted as one second: 65 ticks give 65000 ms to format.
        elapsedTime += 1000;
        chronometer.setText(TimeUtil.formatDuration(elapsedTime, "time_long_type"));
    }

    @Override
    public void onCloseRequest() {
        // The dialog's close path exits as if the server had ended the session, skipping the local
        // exit event.
        exitActivity(true);
    }

    @Override
    public void onExit() {
        exitActivity(false);
    }

    @Override
    public void onCancelRequest() {
        exitActivity(false);
        StatisticsUtil.onEvent("client_camera_cancel_request");
    }

    @Override
    public void onRefresh() {
        livingStatusHelper.refresh();
    }

    @Override
    public void onError(int errorCode, String message) {
        // Code 10 shows the permission tip and closes; any other code, such as the -1 from
        // recorder setup, is only logged.
        if (errorCode == 10) {
            ToastUtils.show(this, getString(R.string.camera_permission_tips));
            exitActivity(true);
        } else {
            Logger.info(TAG, message);
        }
        StatisticsUtil.onEvent("client_camera_failure");
        reportRunningTime();
    }

    @Override
    public void onEncodedFrame(byte[] buffer, int size, long timestamp) {
        // Every frame goes to the sender, but the helper counts frames only after parameter bytes
        // have been sent for the current stream.
        if (streaming) {
            livingStatusHelper.sendFrame();
        }
        // This activity is the send listener, so each frame's result comes back through
        // operationComplete.
        AppHolder.getDataSender().sendBytesWithListener(0, buffer, size, this, true);
    }

    @Override
    public void onPreDraw(RenderTarget target) {
        livingStatusHelper.prepareFrame();
    }

    @Override
    public void onPostDraw(RenderTarget renderTarget) {
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void onFrameBytes(byte[] buffer, int size, long timestamp) {
        // Parameter-set bytes mark the start of a usable stream; later encoded frames are reported
        // from now on.
        streaming = true;
        AppHolder.getDataSender().sendSpsPps(TAG, buffer, size);
    }

    @Override
    public void onRotationChanged(int rotation) {
        // Rotation changes are ignored on Chrome OS.
        if (DeviceUtils.isChromeOs(this)) {
            return;
        }
        if (livingStatusHelper != null) {
            livingStatusHelper.setRotation(rotation);
        }
    }

    @Override
    public void registerObserver() {
        super.registerObserver();
        // Connection success starts the timer, preview and duration clock; a connect mode that is
        // neither running nor supported falls back to the grab-screen button.
        subscriptionHolder.add(EventBus.observable(CameraAction.class, "CameraLogic.action_connect_success")
                .subscribe(new Consumer<CameraAction>() {
                    @Override
                    public void accept(CameraAction action) throws Exception {
                        connectModeManager.initMode(CameraActivity.this);
                        timeChronometer.start();
                        if (!connectModeManager.isRunning() && !connectModeManager.isSupported()) {
                            View view = findViewById(R.id.grab_screen_button);
                            view.setVisibility(View.VISIBLE);
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Posted so the guide is shown only after the button has been
                                    // laid out visible.
                                    showGrabScreenGuide();
                                }
                            });
                        }
                        // startTime is taken here, so only connected time is reported as running
                        // time.
                        livingStatusHelper.startPreview();
                        connected = true;
                        startTime = SystemClock.elapsedRealtime();
                    }
                }));
        subscriptionHolder.add(
                EventBus.observable(CameraAction.class, "CameraLogic.action_connect_failed").subscribe(new Consumer<CameraAction>() {
                    @Override
                    public void accept(CameraAction action) throws Exception {
                        connectModeManager.initMode(CameraActivity.this);
                        ToastUtils.show(CameraActivity.this, getString(R.string.camera_play_error));
                    }
                }));
        subscriptionHolder.add(
                EventBus.observable(CameraAction.class, "CameraLogic.action_response_failure").subscribe(new Consumer<CameraAction>() {
                    @Override
                    public void accept(CameraAction action) throws Exception {
                        connectModeManager.initMode(CameraActivity.this);
                        AppHolder.getViewHelper().showTipDialog(CameraActivity.this, action.getArg2(), null);
                    }
                }));
        subscriptionHolder.add(EventBus.observable(CameraAction.class, "CameraLogic.action_response_out_of_range")
                .subscribe(new Consumer<CameraAction>() {
                    @Override
                    public void accept(CameraAction action) throws Exception {
                        connectModeManager.initMode(CameraActivity.this);
                        // show dialog
                        errorDialog.show();
                    }
                }));
        subscriptionHolder.add(EventBus
                .observable(ServerAskAction.class, "BaseVideoStreamLogic.action_change_resolution")
                .subscribe(EventBus.paramsConsumer(new Consumer<ServerAskAction<EncodeParams>>() {
                    @Override
                    public void accept(ServerAskAction<EncodeParams> action) throws Exception {
                        // A resolution change restarts the stream, so frame reporting waits for
                        // new parameter bytes.
                        streaming = false;
                        livingStatusHelper.resetStream();
                        livingStatusHelper.setResolution(action.getParams().getWidth(), action.getParams().getHeight());
                    }
                })));
        subscriptionHolder.add(
                EventBus.observable(ServerAskAction.class, "BaseVideoStreamLogic.action_server_exit").subscribe(new Consumer<ServerAskAction>() {
                    @Override
                    public void accept(ServerAskAction action) throws Exception {
                        // Argument 2 exits after the tip dialog's callback, 1 exits at once, and
                        // any other value exits after a failure toast; all paths count as a server
                        // exit.
                        if (action.getArg1() == 2) {
                            AppHolder.getViewHelper().showTipDialog(CameraActivity.this, getString(R.string.race_screen), new Runnable() {
                                @Override
                                public void run() {
                                    exitActivity(true);
                                }
                            });
                        } else if (action.getArg1() == 1) {
                            exitActivity(true);
                        } else {
                            ToastUtils.show(CameraActivity.this, getString(R.string.transmit_failed));
                            exitActivity(true);
                        }
                    }
                }));
        subscriptionHolder.add(EventBus.observable(CameraAction.class, "CameraLogic.action_server_exit")
                .subscribe(new Consumer<CameraAction>() {
                    @Override
                    public void accept(CameraAction action) throws Exception {
                        connectModeManager.initMode(CameraActivity.this);
                        ToastUtils.show(CameraActivity.this, getString(R.string.camera_play_error));
                    }
                }));
        subscriptionHolder.add(EventBus.observable(CameraAction.class, "CameraLogic.action_server_deny")
                .subscribe(new Consumer<CameraAction>() {
                    @Override
                    public void accept(CameraAction action) throws Exception {
                        connectModeManager.initMode(CameraActivity.this);
                        // A denied request re-applies the connect mode after initialising it.
                        connectModeManager.applyMode(CameraActivity.this, false);
                    }
                }));
        subscriptionHolder.add(EventBus.observable(ServerAskAction.class, "BaseVideoStreamLogic.action_server_sync_key_frame")
                .throttleFirst(500L, TimeUnit.MILLISECONDS)
                .subscribe(action -> onSyncKeyFrame(action)));
    }

    private void onSyncKeyFrame(ServerAskAction action) throws Exception {
        livingStatusHelper.requestKeyFrame();
    }

    @Override
    public void removeObserver() {
        // Clears every subscription added in registerObserver, including the throttled key-frame
        // stream.
        subscriptionHolder.clear();
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.camera_flashlight_imageView) {
            toggleFlashlight();
        } else if (view.getId() == R.id.camera_control_imageView) {
            toggleRecording();
        } else if (view.getId() == R.id.camera_cancel_textView) {
            exitActivity(false);
            StatisticsUtil.onEvent("client_camera_cancel");
        } else if (view.getId() == R.id.camera_clarity_textView) {
            toggleClarity();
        } else if (view.getId() == R.id.id_camera_preview) {
            // The preview can be tapped before the recorder exists or after it is released.
            if (recorder != null) {
                recorder.focus();
            }
        }
    }

    @Override
    protected void exitActivity(boolean exitFromSever) {
        super.exitActivity(exitFromSever);
        // Stored before finishing, so onDestroy can decide whether to send the local exit event.
        this.isExitFromServer = exitFromSever;
        finishAndRemoveTask();
    }

    private void releaseOrientation() {
        if (orientationListener != null) {
            orientationListener.removeListener(this);
            orientationListener.disable();
            orientationListener.release();
        }
        // Nulled so a second teardown skips the release calls.
        orientationListener = null;
        super.onOrientationReleased();
    }

    @Override
    protected void onCommandLinkReconnection() {
        super.onCommandLinkReconnection();
        Logger.debug(TAG, "onCommandLinkReconnection: " + livingStatusHelper.getStatus());
        // A reconnection of the command link restarts the camera logic only while the living
        // status is not Stopped.
        if (livingStatusHelper.getStatus() != CameraLivingStatusHelper.LocalStatus.Stopped) {
            cameraLogic.reconnect();
        }
    }

    @Override
    protected void handleBack() {
        // Back behaves like the cancel button: a local exit.
        exitActivity(false);
        StatisticsUtil.onEvent("client_camera_cancel");
    }

    @Override
    public void operationComplete(ChannelFuture future) throws Exception {
        // Netty calls this on its event loop thread, so stopping the recorder after a failed send
        // is moved to the UI thread. Only a failed send resets the stream.
        if (future != null && !future.isSuccess()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (recorder != null) {
                        recorder.stop();
                    }
                }
            });
            // This reset runs directly on the sender's thread, while stopping the recorder waits
            // for the UI thread.
            if (livingStatusHelper != null) {
                livingStatusHelper.resetStream();
            }
        }
    }

    @Override
    protected int getGrabScreenType() {
        return 2;
    }

    @Override
    protected View getTopBarView() {
        return null;
    }

    @NonNull
    @Override
    protected ImageButton getGrabScreenButton() {
        return findViewById(R.id.grab_screen_button);
    }
}
