/*
 * Runs the phone side of a screen mirroring session: it gets screen capture consent, and on
 * Android Q and later outside ChromeOS it also asks for microphone access, then has
 * MirrorPresenter start the record service and adjust the encoder. A user start goes
 * onStartRequest, then the optional audio prompt, then ScreenHelper, then onProjectionReady, which
 * posts a start action on the EventBus; a later connect-success action calls
 * restartScreenProjection, which starts the service. Server and link events reach the fragment as
 * EventBus actions subscribed in registerObserver. All paths share the flags
 * isScreenServiceStarted, isMirroring, isStartingProjection and hasAskedScreenAction.
 * mirrorPresenter is made in onCreateView and hostActivity in onActivityCreated, so no handler may
 * run before both.
 */
package com.renvivex.swstclient.module.screen.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.AppHolder;

import com.renvivex.swstclient.AppConfig;

import com.talretec.libdatastore.LocalDataManager;
import com.renvivex.obvara.protocol.screen.MirrorStartStatisticsMessage;
import com.renvivex.libscreencamera.utils.LogUtil;
import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.base.api.connectmode.IConnectModeManager;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;
import com.renvivex.swstclient.module.base.component.action.ScreenProjectionAction;
import com.renvivex.swstclient.module.base.component.action.ServerAskAction;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.params.EncodeParams;
import com.renvivex.swstclient.module.base.fragment.BaseFragment;
import com.renvivex.swstclient.module.base.model.ModelStore;
import com.renvivex.swstclient.module.base.util.AppConstants;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.base.util.PreferenceUtil;
import com.renvivex.swstclient.module.base.util.ScreenSetup;
import com.renvivex.swstclient.module.base.util.StatisticsUtil;
import com.renvivex.swstclient.module.base.util.ToastUtils;
import com.renvivex.swstclient.module.base.view.CustomDialog;
import com.renvivex.swstclient.module.screen.MirrorRecorder;
import com.renvivex.swstclient.module.screen.R;
import com.renvivex.swstclient.module.screen.ScreenRecordService;
import com.renvivex.swstclient.module.screen.ScreenRecordServiceNormal;
import com.renvivex.swstclient.module.screen.helper.ScreenHelper;

import io.reactivex.functions.Consumer;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import observer.ObserverHost;

import presenter.MirrorPresenter;

/**
 * Acts as the presenter's start and stop callback, a log sink for LogUtil, an EventBus observer
 * host and the receiver of ScreenHelper's projection result, so most of its entry points are
 * callbacks rather than public calls.
 */
public class ScreenProjectionFragment extends BaseFragment implements MirrorPresenter.Callback, LogUtil.LogListener, ObserverHost, ScreenHelper.ProjectionCallback {
    private static final String KEY_RECEIVER_TYPE = "receiver_type";
    private static final int DEFAULT_VALUE = 17;
    private Activity hostActivity;
    private MediaProjection.Callback projectionCallback;
    private MediaProjection mediaProjection;
    private MirrorPresenter mirrorPresenter;
    private int videoWidth;
    private int videoHeight;
    /**
     * Set true only by the response-success handler, once the server has accepted the stream;
     * stopMirroring and cancelMirroring clear it, and onCommandLinkReconnected uses it to choose
     * between reconnecting channels and stopping.
     */
    private boolean isMirroring = false;
    private View rootView;
    /**
     * -1 means no factor is known yet; getBitrateFactor fills it from storage on first use and
     * changeBitrateFactor overwrites it.
     */
    private float bitrateFactor = -1.0f;
    private int lastScreenWidth;
    /**
     * Max-device dialog, built when the receiver type arrives or state is restored, and shown when
     * the server answers out of range.
     */
    private Dialog serverDialog;
    private ScreenPreviewFragment previewFragment;
    /**
     * Written to the saved state bundle and read back through setReceiverType, so its filters also
     * apply on restore.
     */
    private int receiverType;

    private IConnectModeManager connectModeManager = AppHolder.getConnectModeManager();

    /**
     * True when the current start was asked for by the server. onProjectionReady then sends start
     * code 1 and skips the mode switch, and cancelMirroring posts a deny action; onStartRequest
     * clears it for a start made while not mirroring.
     */
    private boolean hasAskedScreenAction;

    /**
     * Set once capture consent yields a projection and cleared on every stop, failure, deny and
     * reset path; while true, new start requests and server screen asks are ignored.
     */
    private boolean isScreenServiceStarted;

    /**
     * Sent to the service and in the start action to say whether audio can be captured.
     */
    private boolean hasAudioPermission = false;

    private ActivityResultLauncher<String> permissionLauncher;

    /**
     * True between onStop and onStart; the server-exit handler uses it to show the race-screen tip
     * only while the fragment is visible.
     */
    private boolean isStopped = false;

    public ScreenProjectionFragment() {
        // The launcher has to be registered before the fragment is created, so this happens in the
        // constructor. A screen projection is requested whether or not the user grants the
        // microphone; the grant only sets the audio flag.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGrant -> {
            Logger.info(tag, "requestPermission result: " + isGrant);
            startScreenProjection();
            if (isGrant) {
                hasAudioPermission = true;
            }
        });
    }

    private void onAudioPermissionAgreed(DialogInterface dialog, int which) {
        // The request result arrives in the launcher callback set up in the constructor, and that
        // callback continues to the projection request.
        permissionLauncher.launch("android.permission.RECORD_AUDIO");
    }

    private void onAudioPermissionRejected(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Setting the notice flag back to true makes requestAudioPermission show this dialog again
        // on the next start, rather than going straight to projection.
        PreferenceUtil.putBoolean("audio_notice_show", true);
        startScreenProjection();
    }

    /**
     * Uptime at the moment consent was granted; stopMirroring reports the running time from it. It
     * stays 0 if consent never came.
     */
    private long startTimeMillis = 0;

    /**
     * True only while restartScreenProjection waits for a fresh projection. onProjectionReady then
     * starts the service at once instead of posting a new start action, and clears the flag.
     */
    private boolean isStartingProjection = false;

    /**
     * lastScreenWidth holds the screen width, not a rotation value. A changed width after a
     * configuration change is taken as a rotation. The baseline moves only when the change is
     * forwarded, so a rotation before the service starts is picked up on the first configuration
     * change after it starts.
     */
    private BroadcastReceiver orientationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares against the baseline stored when the receiver was registered; a change in
            // height alone is not noticed.
            if (lastScreenWidth != DeviceUtils.getScreenWidth()) {
                if(isScreenServiceStarted) {
                    Logger.info(tag, "change screen orientation.");
                    mirrorPresenter.changeOrientation(DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
                    lastScreenWidth = DeviceUtils.getScreenWidth();
                }
            }
        }
    };

    /**
     * These handlers are method references for EventBus subscriptions, so they declare Exception
     * to match the Consumer signature.
     */
    private void handleChangeBitrate(ServerAskAction action) throws Exception {
        // The payload object has to be a Float; it is unboxed and becomes the new cached factor.
        changeBitrateFactor((Float) action.getObj());
    }

    private void handleChangeBitrateBps(ServerAskAction action) throws Exception {
        changeBitrateBps(action.getArg1());
    }

    private void handleChangeDropFrameMs(ServerAskAction action) throws Exception {
        changeDropFrameMs(action.getArg1());
    }

    private void handleSyncKeyFrame(ServerAskAction action) throws Exception {
        // Reached at most once per 500 ms window because of the throttleFirst on this
        // subscription.
        mirrorPresenter.syncKeyFrame();
    }

    private void handleAutoStart(ServerAskAction action) throws Exception {
        if (mirrorPresenter != null) {
            mirrorPresenter.autoStart();
        }
    }

    /**
     * Forwards the server's statistics message and the Long carried with it to the shared
     * recorder, but only once the presenter exists.
     */
    private void handleMirrorStatistics(ServerAskAction action) throws Exception {
        if (mirrorPresenter != null) {
            MirrorRecorder.INSTANCE.receiveServerResponse((MirrorStartStatisticsMessage) action.getParams(), (Long) action.getObj());
        }
    }

    private void onServerNotActive(ScreenProjectionAction action) throws Exception {
        // The flag is cleared before the shared failure path so that later start requests are not
        // turned away.
        isScreenServiceStarted = false;
        onStartFailed();
    }

    private void onAskScreenAction() {
        Logger.info(tag, "onAskScreenAction");
        // An ask that arrives while the service runs has no effect, and the ask flag stays as it
        // was.
        if (isScreenServiceStarted) {
            return;
        }
        mirrorPresenter.requestStart();
        // Records that this start was server-initiated; see hasAskedScreenAction.
        hasAskedScreenAction = true;
    }

    private void onCommandLinkReconnected() {
        Logger.info(tag, "command link reconnected mIsScreenServiceStart: " + isScreenServiceStarted + " mIsMirroring: " + isMirroring);
        // Acts only if a capture session exists. Media channels are reconnected while the server
        // has accepted the stream; a session that had not yet reached that point is stopped.
        if (isScreenServiceStarted) {
            if (connectModeManager.isAutoMode()) {
                connectModeManager.initMode(getContext());
            }
            if (isMirroring) {
                AppHolder.getNetworkService().getVideoChannel().reconnect();
                AppHolder.getNetworkService().getAudioChannel().reconnect();
            } else {
                stopMirroring(false);
            }
        }
    }

    private void setReceiverType(int receiverType) {
        // A type of 0, or a peer that reports protocol version 0, leaves the previous type
        // unchanged.
        if (receiverType == 0) {
            return;
        }
        if (AppHolder.getInstance().getConfig().getProtocolVersion() == 0) {
            return;
        }
        this.receiverType = receiverType;
    }

    private void onStartFailed() {
        stopMirroring(false);
        StatisticsUtil.onEvent("client_push_screen_failure");
        // Removes the push start time that the start-success handler stores, so the next success
        // records a new one.
        ModelStore.getInstance().remove("client_push_screen_running_time");
    }

    private void releaseProjection() {
        // The callback is unregistered before the references are dropped, so a later projection
        // stop cannot call stopMirroring through a stale callback.
        if (mediaProjection != null && projectionCallback != null) {
            mediaProjection.unregisterCallback(projectionCallback);
        }
        mediaProjection = null;
        projectionCallback = null;
        ScreenHelper.getInstance().release();
    }

    private void showAudioPermissionDialog() {
        // The dialog cannot be cancelled, so the user must pick a button; both buttons end in a
        // projection request, the agree button by way of the launcher callback.
        new CustomDialog.CustomDialogBuilder(hostActivity).setTitle(R.string.string_audio_record_permission_warn_title)
                .setMessage(R.string.string_audio_record_permission_warn_content).setCancelable(false)
                .setNegativeButton(R.string.reject, this::onAudioPermissionRejected).setPositiveButton(R.string.agree, this::onAudioPermissionAgreed)
                .create().show();
    }

    private void showTransmitFailedDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this.getActivity()).setMessage(R.string.transmit_failed).setPositiveButton(R.string.desktop_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry goes through the presenter's start request, which leads back into
                // onStartRequest; cancel only logs a statistics event.
                mirrorPresenter.requestStart();
                StatisticsUtil.onEvent("client_push_screen_restart");
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatisticsUtil.onEvent("client_push_screen_cancel");
            }
        }).create();

        dialog.show();
        // getButton only returns the button after the dialog has been shown, so the colour is set
        // after show().
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(hostActivity.getResources().getColor(R.color.text_devices));
    }

    private void startScreenService() {
        // A width of 0 means no resolution or encode parameters have arrived yet, so the service
        // is not started and a later restart has to provide them.
        if (videoWidth == 0) {
            return;
        }

        Logger.info("Fun_Clarity", "startScreenService, try to getBitrateFac");
        // The bitrate factor is read lazily, and the last argument lets the service use the newer
        // format when the peer protocol is 64 or higher.
        mirrorPresenter.startScreenService(videoWidth, videoHeight, getBitrateFactor(), hasAudioPermission, isProtocolAtLeast64());
    }

    /**
     * reset clears any earlier request state first; the callback is then set on the new instance
     * so that the result reaches onProjectionReady.
     */
    private void startScreenProjection() {
        Logger.info(tag, "startScreenProjection");
        ScreenHelper.getInstance().reset();
        ScreenHelper.getInstance().setProjectionCallback(this);
        ScreenHelper.getInstance().requestProjection(true);
    }

    private void restartScreenProjection() {
        // The log tag says startScreenService, but this logs the width and whether the last
        // projection can still be used.
        Logger.info(tag, "startScreenService: " + videoWidth + " isMediaProjectionReady: " + ScreenHelper.getInstance().isMediaProjectionReady());
        // A projection that is still usable is reused. Otherwise the old one is released and
        // consent is asked for again, and isStartingProjection makes onProjectionReady start the
        // service.
        if (ScreenHelper.getInstance().isMediaProjectionReady()) {
            startScreenService();
        } else {
            isStartingProjection = true;
            releaseProjection();
            startScreenProjection();
        }
    }

    private void stopScreenRecordService() {
        isScreenServiceStarted = false;
        // Below Android Q the ScreenRecordServiceNormal class is stopped, and from Q on
        // ScreenRecordService; this pairing must match the class that was started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Intent stopIntent = new Intent(hostActivity, ScreenRecordServiceNormal.class);
            hostActivity.stopService(stopIntent);
        } else {
            Intent stopIntent = new Intent(hostActivity, ScreenRecordService.class);
            hostActivity.stopService(stopIntent);
        }
    }

    private void registerProjectionCallback() {
        if (mediaProjection != null) {
            // When the system ends the projection, for example the user revokes capture, the
            // callback runs on the main looper and tears down the whole session.
            projectionCallback = new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    super.onStop();
                    Logger.warn(tag, "onMediaProjectionStop:" + mediaProjection);
                    stopMirroring(false);
                }
            };
            mediaProjection.registerCallback(projectionCallback, new Handler(Looper.getMainLooper()));
        }
    }

    /**
     * 未获得投屏授权时取消镜像
     * */
    private void cancelMirroring(boolean isStartingProjection) {
        // The deny notice goes to the server only for a server-asked start; a user-started request
        // is cancelled quietly.
        if (hasAskedScreenAction) {
            EventBus.getInstance().post(new ScreenProjectionAction<>("ScreenProjectionLogic.action_client_screen_deny"));
        }

        isScreenServiceStarted = false;
        isMirroring = false;
        mirrorPresenter.resetView();
        AppHolder.getNetworkService().getVideoChannel().disconnect();
        AppHolder.getNetworkService().getAudioChannel().disconnect();
        // All three channels are closed, but the record service is not stopped and no projection
        // is released, since no projection was obtained.
        AppHolder.getNetworkService().getCtcpChannel().disconnect();

        StatisticsUtil.onEvent("client_popup_screen_authority_cancel");

        // An exit action is posted only when the denial came during a restart, where a session had
        // already been set up.
        if (isStartingProjection) {
            EventBus.getInstance().post(new ScreenProjectionAction<>("ScreenProjectionLogic.action_exit"));
        }
    }

    private void changeBitrateFactor(float newBitrateFac) {
        Logger.info("Fun_Clarity", "changeBitrate bitrateFactor: " + newBitrateFac);
        // The presenter is told first; the cached value then supplies later service starts and
        // resolution changes.
        mirrorPresenter.changeBitrateFactor(newBitrateFac);
        bitrateFactor = newBitrateFac;
    }

    private void changeBitrateBps(int bitrateBps) {
        Logger.info("Fun_Clarity", "changeBitrate:" + bitrateBps);
        // Sets an absolute rate in bits per second and leaves the cached factor alone, so a later
        // resolution change goes back to the factor.
        mirrorPresenter.changeBitrate(bitrateBps);
    }

    private void applyEncodeParams(EncodeParams params) {
        // The size is kept so that a later restartScreenProjection starts the service at the size
        // the server asked for.
        videoWidth = params.getWidth();
        videoHeight = params.getHeight();
        mirrorPresenter.changeEncodeParameters(params);
    }

    private void changeResolution(int resWidth, int resHeight) {
        Logger.info(tag, "changeResolution: " + resWidth + "," + resHeight);
        // The current factor goes with the new size, so the encoder can scale its bitrate to
        // match; the fields are updated after the presenter call.
        mirrorPresenter.changeResolution(resWidth, resHeight, getBitrateFactor());
        videoWidth = resWidth;
        videoHeight = resHeight;
    }

    private void requestAudioPermission() {
        // Decision order: granted already, so projection starts with audio on; rationale needed,
        // so the dialog is shown; notice flag false, so projection starts without asking;
        // otherwise the dialog is shown once and the flag set false. On a first run the flag
        // defaults to true, so the dialog appears and the flag turns false.
        if (ContextCompat.checkSelfPermission(hostActivity, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
            hasAudioPermission = true;
            startScreenProjection();
            return;
        }

        if (ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, "android.permission.RECORD_AUDIO")) {
            showAudioPermissionDialog();
            return;
        } else {
            if (!PreferenceUtil.getBoolean("audio_notice_show", true)) {
                startScreenProjection();
                return;
            }
        }

        // Getting here means the stored flag read true, since a false value returned above.
        if (PreferenceUtil.getBoolean("audio_notice_show", true)) {
            showAudioPermissionDialog();
            PreferenceUtil.putBoolean("audio_notice_show", false);
        }
    }

    private void resetConnectMode() {
        connectModeManager.reset();
    }

    private void changeDropFrameMs(int dropFrameMs) {
        Logger.info("Fun_Clarity", "dropFrameMs:" + dropFrameMs);
        mirrorPresenter.setDropFrameMs(dropFrameMs);
    }

    /**
     * -1 is the not-yet-loaded marker. The first call reads the stored clarity option, or the
     * configured default, and maps it to a scale through ClarityOption; that scale is cached, so
     * storage is not read again until the field changes.
     */
    private float getBitrateFactor() {
        if (bitrateFactor != -1f) {
            Logger.info("Fun_Clarity", "getBitrateFac: " + bitrateFactor);
            return bitrateFactor;
        }
        int option = LocalDataManager.INSTANCE.readInt("key_clarity_option", AppHolder.getInstance().getConfig().getDefaultClarityOption());
        Logger.info("Fun_Clarity", "getBitrateFac, local var not init, read local or default option: " +
                AppConstants.ClarityOption.getName(option));
        bitrateFactor = AppConstants.ClarityOption.getScale(option);
        Logger.info("Fun_Clarity", "ScreenProjectionFrag getBitrateFac: " + bitrateFactor);
        return bitrateFactor;
    }

    private void requestKeyFrame() {
        mirrorPresenter.requestKeyFrame();
    }

    /**
     * Resets the connect mode and runs the failure path before the toast. A first argument has to
     * be a String message; with no arguments the default mirror-failed text is shown.
     */
    private void showMirrorError(Object... objects) {
        connectModeManager.initMode(hostActivity);
        onStartFailed();

        if (objects != null && objects.length > 0) {
            ToastUtils.show(hostActivity, (String) objects[0]);
        } else {
            ToastUtils.show(hostActivity, getString(R.string.mirror_failed));
        }

    }

    private void updateWindowNum(int windowNum) {
        mirrorPresenter.setWindowNum(windowNum);
    }

    private void registerOrientationReceiver() {
        // The width baseline is stored before registering, so the first broadcast compares against
        // the width at registration time.
        lastScreenWidth = DeviceUtils.getScreenWidth();
        ContextCompat.registerReceiver(hostActivity, orientationReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED), ContextCompat.RECEIVER_EXPORTED);
    }

    private void initMirrorViews() {
        // Must run after rootView is inflated; the presenter drives the mirroring view and calls
        // back into this fragment.
        mirrorPresenter = new MirrorPresenter(rootView.findViewById(R.id.screen_mirroring_view));
        mirrorPresenter.setCallback(this);
        mirrorPresenter.resetView();
        // The preview child may be missing, and then it never gets a reference back to this
        // fragment.
        previewFragment = (ScreenPreviewFragment) getChildFragmentManager().findFragmentById(R.id.fragment_screen_preview);
        if (previewFragment != null) {
            previewFragment.setProjectionFragment(this);
        }
    }

    private boolean isProtocolAtLeast64() {
        int version = AppHolder.getInstance().getConfig().getProtocolVersion();
        Logger.info(tag, "protocolVersion: " + version);
        // Protocol 64 is the cut-off used for both the ADTS flag in the start action and the
        // service start argument.
        if (version >= 64) {
            return true;
        }
        return false;
    }

    public void resetMirroring() {
        Logger.info(tag, "reset");
        // A consent request still in progress is reset and issued again with false.
        if (ScreenHelper.getInstance().isRequesting()) {
            ScreenHelper.getInstance().reset();
            ScreenHelper.getInstance().requestProjection(false);
        }

        // Unlike stopMirroring, this posts no exit action, keeps the projection and leaves the
        // record service running; it resets the mode, view, presenter and channels, and clears the
        // service flag.
        resetConnectMode();
        mirrorPresenter.resetView();
        mirrorPresenter.stop();
        AppHolder.getNetworkService().getVideoChannel().disconnect();
        AppHolder.getNetworkService().getAudioChannel().disconnect();
        AppHolder.getNetworkService().getCtcpChannel().disconnect();
        isScreenServiceStarted = false;
        if (serverDialog != null) {
            serverDialog.dismiss();
        }

        previewFragment.resetPreview();
    }

    public void stopMirroring(boolean ifClearBeforePreview) {
        // Callers pass true when an exit action has already been posted or is not wanted, so the
        // exit is not sent twice.
        if (!ifClearBeforePreview) {
            EventBus.getInstance().post(new ScreenProjectionAction<>("ScreenProjectionLogic.action_exit"));
        }
        EventBus.getInstance().post(new ActionEvent<>("ConnectServerLogic.action_reduce_window_num"));
        // The projection is released before the presenter and service stop, and its stop callback
        // is unregistered first, so this teardown does not run again through that callback.
        releaseProjection();
        mirrorPresenter.stop();
        stopScreenRecordService();
        AppHolder.getNetworkService().getVideoChannel().disconnect();
        AppHolder.getNetworkService().getAudioChannel().disconnect();
        AppHolder.getNetworkService().getCtcpChannel().disconnect();
        mirrorPresenter.resetView();
        isMirroring = false;
        // Reports the time since startTimeMillis; if consent never came that value is still 0.
        StatisticsUtil.onEventDuration("client_mirror_running_time", startTimeMillis);
    }

    @Override
    public void onStartRequest(boolean isMirroring) {
        Logger.info(tag, "onStartRequest: " + isMirroring);
        // The parameter hides the field. A start made while not mirroring clears the ask flag and
        // puts this fragment back as the current mode if the manager dropped it.
        if (!isMirroring) {
            hasAskedScreenAction = false;
            if (connectModeManager.getCurrentMode() == null) {
                Logger.warn(tag, "Already release permission listener, set again!");
                connectModeManager.setCurrentMode(ScreenProjectionFragment.this);
            }
        }

        // A running service turns the request into a no-op after the bookkeeping above.
        if (isScreenServiceStarted) {
            Logger.info(tag, "onStartRequest return");
            return;
        }

        // The microphone is asked for only from Android Q on and never on ChromeOS; elsewhere
        // capture starts without audio.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !DeviceUtils.isChromeOs(AppHolder.getInstance().getContext())) {
            requestAudioPermission();
        } else {
            startScreenProjection();
        }
    }

    @Override
    public void onStopRequest() {
        stopMirroring(false);
    }

    @Override
    public void onRequestCancelled() {
        stopMirroring(false);
        StatisticsUtil.onEvent("client_mirror_request_cancel");
    }

    @Override
    public void onCancelRequest() {
        // The two cancel callbacks lead to the same teardown and statistics event.
        onRequestCancelled();
    }

    @Override
    public void onProjectionReady(MediaProjection mediaProjection) {
        Logger.info(tag, "onHandleScreenProjection: " + mediaProjection);
        // A null projection means consent was refused. The session is cancelled, and an exit is
        // posted when this was a restart.
        if (mediaProjection == null) {
            cancelMirroring(isStartingProjection);
            if (isStartingProjection) {
                isStartingProjection = false;
            }
        } else {
            StatisticsUtil.onEvent("client_popup_authority_start");
            // State is recorded and the stop callback registered before the presenter gets the
            // projection.
            startTimeMillis = SystemClock.uptimeMillis();
            isScreenServiceStarted = true;
            this.mediaProjection = mediaProjection;
            registerProjectionCallback();
            mirrorPresenter.setMediaProjection(mediaProjection);
            ScreenSetup.init();

            // During a restart the encode size is already known, so the service starts straight
            // away and no second start action is sent.
            if (isStartingProjection) {
                startScreenService();
                isStartingProjection = false;
            } else {
                // Start code 1 marks a server-asked start and 0 a user start; only a user start
                // switches the connect mode.
                int startCode = 0;
                if (hasAskedScreenAction) {
                    startCode = 1;
                } else {
                    connectModeManager.switchMode(hostActivity, false);
                }
                ScreenProjectionAction action = new ScreenProjectionAction<>("ScreenProjectionLogic.action_start");
                action.setStartCode(startCode);
                action.setAdtsEnabled(isProtocolAtLeast64());
                Logger.info(tag, "supportAudioCapture:  " + hasAudioPermission
                        + " isAdtsEnabled: " + isProtocolAtLeast64());
                action.setAudioCaptureSupported(hasAudioPermission);
                EventBus.getInstance().post(action);
            }
        }
    }

    @Override
    public void onStopByUser() {
        // Teardown happens only when neither the capture service nor the preview is running, and
        // it passes true, so no exit action is posted.
        if (!isScreenServiceStarted && !previewFragment.isStarted()) {
            stopMirroring(true);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hostActivity = this.getActivity();
        // On restore the receiver type is applied again and the max-device dialog rebuilt, since
        // the earlier dialog did not survive.
        if (savedInstanceState != null) {
            setReceiverType(savedInstanceState.getInt(KEY_RECEIVER_TYPE));
            serverDialog = AppHolder.getViewHelper().createMaxDeviceDialog(this.getActivity(), null);
        }
        // Registered here, where hostActivity is first known, and unregistered in onDestroyView.
        registerOrientationReceiver();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_mirror_layout, container, false);
        initMirrorViews();
        if (savedInstanceState != null) {
            // Only a restored view asks the presenter to restore its state; a fresh view keeps the
            // reset set up in initMirrorViews.
            mirrorPresenter.restoreState();
        }
        Logger.info(tag, "onCreateView");

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destruction always runs the full teardown, including the exit action.
        stopMirroring(false);
    }

    @Override
    public void onDestroyView() {
        LogUtil.removeLogListener(this);
        // Balances the registration in onActivityCreated; registering twice without this would
        // leak the receiver.
        hostActivity.unregisterReceiver(orientationReceiver);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(KEY_RECEIVER_TYPE, receiverType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Marks this fragment as the current connect mode each time it becomes visible;
        // onStartRequest sets it again if it was cleared.
        connectModeManager.setCurrentMode(this);
        isStopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        isStopped = true;
    }

    @Override
    public void logEvent(String tag, String msg) {
        Logger.info(tag, msg);
    }

    @Override
    public void registerObserver() {
        super.registerObserver();
        String[] actionStrings ;
        Disposable disposable;

        actionStrings = new String[]{"BaseVideoStreamLogic.action_change_resolution"};
        disposable = EventBus.observe(ServerAskAction.class,
                actionStrings).subscribe(EventBus.wrapConsumer(new Consumer<ServerAskAction<EncodeParams>>() {
                    @Override
                    public void accept(ServerAskAction<EncodeParams> action) throws Exception {
                        changeResolution(action.getParams().getWidth(), action.getParams().getHeight());
                    }
                }));
        compositeDisposable.add(disposable);

        actionStrings = new String[]{"BaseVideoStreamLogic.action_change_encode_parameters"};
        disposable = EventBus.observe(ServerAskAction.class,
                actionStrings).subscribe(EventBus.wrapConsumer(new Consumer<ServerAskAction<EncodeParams>>() {
            @Override
            public void accept(ServerAskAction<EncodeParams> action) throws Exception {
                // A resolution change goes through changeResolution so that the current bitrate
                // factor is sent with the size; otherwise the full parameter set is applied as it
                // is.
                if (action.getParams().isResolutionChanged()) {
                    changeResolution(action.getParams().getWidth(), action.getParams().getHeight());
                } else {
                    applyEncodeParams(action.getParams());
                }
            }
        }));
        compositeDisposable.add(disposable);

        actionStrings = new String[]{"BaseVideoStreamLogic.action_server_exit"};
        disposable = EventBus.observe(ServerAskAction.class,
                actionStrings).subscribe(new Consumer<ServerAskAction>() {
            @Override
            public void accept(ServerAskAction serverAskAction) throws Exception {
                connectModeManager.initMode(hostActivity);
                // A negative reason posts an exit and offers a retry, reason 2 shows the
                // race-screen tip only while visible, and other reasons just stop. For example,
                // with -1 the exit is posted here and stopMirroring(true) does not post it again.
                int exitReason = serverAskAction.getArg1();
                if (exitReason < 0) {
                    EventBus.getInstance().post(new ScreenProjectionAction<>("ScreenProjectionLogic.action_exit"));
                    showTransmitFailedDialog();
                } else if (exitReason == 2 && !isStopped) {
                    AppHolder.getViewHelper().showTipDialog(getActivity(), getString(R.string.race_screen), null);
                }

                stopMirroring(true);
            }
        });
        compositeDisposable.add(disposable);

        actionStrings = new String[]{"ScreenProjectionLogic.action_connect_success"};
        disposable = EventBus.observe(ScreenProjectionAction.class,
                actionStrings).subscribe(new Consumer<ScreenProjectionAction>() {
            @Override
            public void accept(ScreenProjectionAction action) throws Exception {
                int code = action.getType();
                // Only type 1 leads to a (re)start of capture; other types are ignored.
                if (code == 1) {
                    restartScreenProjection();
                }
            }
        });
        compositeDisposable.add(disposable);

        actionStrings = new String[]{"ScreenProjectionLogic.action_connect_failed"};
        disposable = EventBus.observe(ScreenProjectionAction.class,
                actionStrings).subscribe(new Consumer<ScreenProjectionAction>() {
            @Override
            public void accept(ScreenProjectionAction action) throws Exception {
                // Only type 1 failures are handled: the error path runs and the presenter then
                // tries an automatic start.
                if (action.getType() != 1) {
                    return;
                }
                showMirrorError();

                mirrorPresenter.autoStart();
            }
        });
        compositeDisposable.add(disposable);

        actionStrings = new String[]{"ScreenProjectionLogic.action_start_success"};
        disposable = EventBus.observe(ScreenProjectionAction.class,
                actionStrings).subscribe(new Consumer<ScreenProjectionAction>() {
            @Override
            public void accept(ScreenProjectionAction action) throws Exception {
                requestKeyFrame();
                // The first success stores the timestamp; later successes keep it until
                // onStartFailed removes it.
                if (ModelStore.getInstance().get("client_push_screen_running_time") == null) {
                    ModelStore.getInstance().put("client_push_screen_running_time", SystemClock.elapsedRealtime());
                }
            }
        });
        compositeDisposable.add(disposable);

        actionStrings = new String[]{"ScreenProjectionLogic.action_response_success"};
        disposable = EventBus.observe(ScreenProjectionAction.class,
                actionStrings).subscribe(new Consumer<ScreenProjectionAction>() {
            @Override
            public void accept(ScreenProjectionAction action) throws Exception {
                // The server has accepted the stream, so the view switches to mirroring and
                // channel reconnects become possible.
                connectModeManager.initMode(hostActivity);
                mirrorPresenter.onResponseSuccess();
                mirrorPresenter.showMirroringView();
                isMirroring = true;
            }
        });
        compositeDisposable.add(disposable);

        actionStrings = new String[]{"ScreenProjectionLogic.action_response_failure"};
        disposable = EventBus.observe(ScreenProjectionAction.class,
                actionStrings).subscribe(new Consumer<ScreenProjectionAction>() {
            @Override
            public void accept(ScreenProjectionAction action) throws Exception {
                // The payload object becomes the toast text through the first vararg.
                showMirrorError(new Object[]{action.getObj()});
            }
        });
        compositeDisposable.add(disposable);

        actionStrings = new String[]{"ScreenProjectionLogic.action_response_out_of_range"};
        disposable = EventBus.observe(ScreenProjectionAction.class,
                actionStrings).subscribe(new Consumer<ScreenProjectionAction>() {
            @Override
            public void accept(ScreenProjectionAction action) throws Exception {
                // On ChromeOS the task is moved to the front before the max-device dialog is
                // shown.
                if (DeviceUtils.isChromeOs(hostActivity)) {
                    ((ActivityManager) hostActivity.getSystemService(Context.ACTIVITY_SERVICE)).moveTaskToFront(hostActivity.getTaskId(), 0);
                }

                isScreenServiceStarted = false;
                connectModeManager.initMode(hostActivity);
                serverDialog.show();
                onStartFailed();
            }
        });
        compositeDisposable.add(disposable);

        actionStrings = new String[]{"ScreenProjectionLogic.action_server_deny"};
        disposable = EventBus.observe(ScreenProjectionAction.class,
                actionStrings).subscribe(new Consumer<ScreenProjectionAction>() {
            @Override
            public void accept(ScreenProjectionAction screenProjectionAction) throws Exception {
                if (DeviceUtils.isChromeOs(hostActivity)) {
                    ((ActivityManager) hostActivity.getSystemService(Context.ACTIVITY_SERVICE)).moveTaskToFront(hostActivity.getTaskId(), 0);
                }

                // A server denial resets the connect mode and applies it with false; the channels
                // stay open and no failure statistics are sent.
                isScreenServiceStarted = false;
                connectModeManager.initMode(hostActivity);
                connectModeManager.applyMode(getActivity(), false);
            }
        });
        compositeDisposable.add(disposable);

        actionStrings = new String[]{"ScreenProjectionLogic.action_server_not_active"};
        disposable = EventBus.observe(ScreenProjectionAction.class,
                actionStrings).subscribe(ScreenProjectionFragment.this::onServerNotActive);
        compositeDisposable.add(disposable);

        actionStrings = new String[]{"BaseVideoStreamLogic.action_server_ask_screen"};
        disposable = EventBus.observe(ServerAskAction.class,
                actionStrings).subscribe(new Consumer<ServerAskAction>() {
            @Override
            public void accept(ServerAskAction action) throws Exception {
                onAskScreenAction();
            }
        });
        compositeDisposable.add(disposable);

        actionStrings = new String[]{"BaseVideoStreamLogic.action_change_bitrate"};
        disposable = EventBus.observe(ServerAskAction.class,
                actionStrings).subscribe(ScreenProjectionFragment.this::handleChangeBitrate);
        compositeDisposable.add(disposable);

        actionStrings = new String[]{"BaseVideoStreamLogic.action_change_bitrate_bps"};
        disposable = EventBus.observe(ServerAskAction.class,
                actionStrings).subscribe(ScreenProjectionFragment.this::handleChangeBitrateBps);
        compositeDisposable.add(disposable);

        actionStrings = new String[]{"BaseVideoStreamLogic.action_change_drop_frame_ms"};
        disposable = EventBus.observe(ServerAskAction.class,
                actionStrings).subscribe(ScreenProjectionFragment.this::handleChangeDropFrameMs);
        compositeDisposable.add(disposable);

        // Four connect-server actions share one subscription and are told apart by the switch
        // below.
        actionStrings = new String[]{"ConnectServerLogic.action_get_receiver_type", "ConnectServerLogic.action_grab_screen_report", "ConnectServerLogic.action_server_notify_window_num", "ConnectServerLogic.action_connect_complete"};
        disposable = EventBus.observe(ActionEvent.class,
                actionStrings).subscribe(new Consumer<ActionEvent>() {
            @Override
            public void accept(ActionEvent actionEvent) throws Exception {
                switch (actionEvent.getAction()) {
                    case "ConnectServerLogic.action_get_receiver_type":
                        setReceiverType(actionEvent.getArg1());
                        AppConfig.getInstance().setReceiverType(actionEvent.getArg1());
                        // The max-device dialog is rebuilt after the new type has been stored in
                        // AppConfig.
                        serverDialog = AppHolder.getViewHelper().createMaxDeviceDialog(getActivity(), null);
                        break;
                    case "ConnectServerLogic.action_grab_screen_report":
                        mirrorPresenter.setGrabScreen((Boolean) actionEvent.getObj());
                        break;
                    case "ConnectServerLogic.action_server_notify_window_num":
                        updateWindowNum(actionEvent.getArg1());
                        break;
                    case "ConnectServerLogic.action_connect_complete":
                        // Only a Boolean true payload counts as a reconnect; any other payload
                        // does nothing.
                        if (actionEvent.getObj() instanceof Boolean && (Boolean) actionEvent.getObj()) {
                            onCommandLinkReconnected();
                        }
                        break;
                }
            }
        });
        compositeDisposable.add(disposable);

        actionStrings = new String[]{"BaseVideoStreamLogic.action_server_sync_key_frame"};
        disposable = EventBus.observe(ServerAskAction.class,
                actionStrings).throttleFirst(500L, TimeUnit.MILLISECONDS).subscribe(ScreenProjectionFragment.this::handleSyncKeyFrame);
        compositeDisposable.add(disposable);
        actionStrings = new String[]{"ScreenProjectionLogic.action_auto_start_screen_projection"};
        disposable = EventBus.observe(ServerAskAction.class,
                actionStrings).subscribe(ScreenProjectionFragment.this::handleAutoStart);
        compositeDisposable.add(disposable);

        actionStrings = new String[]{"BaseVideoStreamLogic.action_notify_mirror_statistics"};
        disposable = EventBus.observe(ServerAskAction.class,
                actionStrings).subscribe(ScreenProjectionFragment.this::handleMirrorStatistics);
        compositeDisposable.add(disposable);
    }

    public boolean isMirroringActive() {
        // True from the server's response success until any stop or cancel.
        return isMirroring;
    }

    public boolean isScreenServiceRunning() {
        // True from projection consent until a stop, failure, deny or reset clears it.
        return isScreenServiceStarted;
    }
}
