package com.renvivex.swstclient.module.screen.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.AppHolder;

import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ScreenProjectionAction;
import com.renvivex.swstclient.module.base.component.action.ServerAskAction;
import com.renvivex.swstclient.module.base.component.params.ServerParams;
import com.renvivex.swstclient.module.base.fragment.BaseFragment;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.base.util.AppConstants;
import com.renvivex.swstclient.module.screen.ScreenRecordService;
import com.renvivex.swstclient.module.screen.ScreenRecordServiceNormal;
import com.renvivex.swstclient.module.screen.helper.ScreenHelper;
import com.renvivex.swstclient.module.screen.helper.ScreenMirrorController;

import io.reactivex.functions.Consumer;

import io.reactivex.disposables.Disposable;

/**
 * Obtains a MediaProjection and streams it when the server asks for a preview.
 */
public class ScreenPreviewFragment extends BaseFragment implements ScreenHelper.ProjectionCallback {

    /**
     * Holds the screen width, not an orientation constant. A rotation is detected when the width
     * changes.
     */
    private int mScreenWidth;
    private Context mContext;
    private ScreenProjectionFragment mProjectionFragment;
    private MediaProjection mProjection;
    private MediaProjection.Callback mProjectionCallback;
    private boolean mSupportCtcp;
    private int mWidth, mHeight;
    private int mServerPort;
    private float mScale;
    private ScreenMirrorController mMirrorController;
    private boolean mStarted;

    /**
     * The clarity scale is read once per view creation, so later clarity changes apply only to a
     * new view.
     */
    private void initHelpers() {
        mScale = AppConstants.ClarityOption.getScale(AppHolder.getInstance().getConfig().getClarityOption());
        mMirrorController = new ScreenMirrorController();
    }

    public static ScreenPreviewFragment newInstance() {
        return new ScreenPreviewFragment();
    }

    /**
     * The port and flags are stored before startScreenProjection, because onProjectionReady
     * connects using mServerPort and mSupportCtcp.
     */
    private void applyServerParams(int port, int width, int height, boolean supportCtcp) {
        Logger.d(logTag, "serverPort:" + port + " supportCtcp:" + supportCtcp);
        mServerPort = port;
        mWidth = width;
        mHeight = height;
        mSupportCtcp = supportCtcp;
        startScreenProjection();
    }

    private void registerOrientationReceiver() {
        // Sets the baseline width so the first configuration broadcast is compared against the
        // current size.
        mScreenWidth = DeviceUtils.getScreenWidth();
        ContextCompat.registerReceiver(mContext, mOrientationReceiver,
                new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED), ContextCompat.RECEIVER_EXPORTED);
    }

    private BroadcastReceiver mOrientationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int screenWidth = DeviceUtils.getScreenWidth();
            Logger.d(logTag, "preview orientation changed:" + screenWidth);
            // Only a width change triggers a resize. The new width is sent together with the
            // current height.
            if (mScreenWidth != screenWidth) {
                mScreenWidth = screenWidth;
                if (mMirrorController != null && mMirrorController.isStarted()) {
                    mMirrorController.adjustResolution(mScreenWidth, DeviceUtils.getScreenHeight());
                }
            }
        }
    };

    /**
     * The callback is set before requesting, so a projection delivered immediately is not missed.
     */
    private void startScreenProjection() {
        Logger.d(logTag, "startScreenProjection");
        ScreenHelper.getInstance().setProjectionCallback(this);
        ScreenHelper.getInstance().requestProjection();
        ScreenHelper.getInstance().setPaused(true);
        mStarted = true;
    }

    @Override
    public void onProjectionReady(MediaProjection mediaProjection) {
        Logger.d(logTag, "onHandleScreenProjection: " + mediaProjection);
        //cancel permission
        if (mediaProjection == null) {
            // No connection is made. Denial is reported through the event bus instead.
            notifyPreviewDenied();
            return;
        }

        mProjection = mediaProjection;
        // The stop callback is registered before the controller gets the projection, so a system
        // stop always runs stopPreview.
        registerProjectionCallback();
        mMirrorController.setMediaProjection(mProjection);
        // Connection type 2 is what registerObserver checks before starting the stream.
        AppHolder.getNetworkService().getVideoChannel().configure(mServerPort, 2, mSupportCtcp);
    }

    private void registerProjectionCallback() {
        if (mProjection != null) {
            mProjectionCallback = new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    super.onStop();
                    Logger.i(logTag, "onMediaProjectionStop:" + mProjection);
                    stopPreview();
                }
            };
            // Uses the main looper so stopPreview runs on the main thread.
            mProjection.registerCallback(mProjectionCallback, new Handler(Looper.getMainLooper()));
        }
    }

    private void notifyPreviewDenied() {
        EventBus.getInstance().post(new ScreenProjectionAction<>("ScreenProjectionLogic.action_client_preview_deny"));
    }

    private void startScreenService() {
        Logger.d(logTag, "startScreenService: " + mWidth);
        // A width of 0 means no server parameters have arrived yet, so the stream is not started.
        if (mWidth != 0) {
            mMirrorController.startScreen(mWidth, mHeight, mScale, false, false);
        }
    }

    private void stopRecordService() {
        // The projection fragment shares the record service, so stopping it here would end that
        // capture too.
        if (mProjectionFragment != null && mProjectionFragment.isScreenServiceRunning()) {
            Logger.i(logTag, "ScreenProjection was already start, don't stop record service now.");
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Intent service = new Intent(mContext, ScreenRecordServiceNormal.class);
            mContext.stopService(service);
        } else {
            Intent service = new Intent(mContext, ScreenRecordService.class);
            mContext.stopService(service);
        }
    }

    /**
     * Releasing first unregisters the stop callback. Then the service's MediaProjection.stop() in
     * onDestroy cannot re-enter stopPreview.
     */
    private void stopPreview() {
        Logger.d(logTag, "screen preview stop");
        releaseProjection();
        stopRecordService();
        mMirrorController.stop();
        AppHolder.getNetworkService().getVideoChannel().disconnect();
        mStarted = false;
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Undoes the paused state set by startScreenProjection before tearing everything down.
     */
    public void resetPreview() {
        Logger.d(logTag, "screen preview reset");
        if (ScreenHelper.getInstance().isPaused()) {
            ScreenHelper.getInstance().requestProjection();
            ScreenHelper.getInstance().setPaused(false);
        }
        stopPreview();
    }

    public void setProjectionFragment(ScreenProjectionFragment projectionFragment) {
        mProjectionFragment = projectionFragment;
    }

    private void unregisterOrientationReceiver() {
        // Paired with the registration in onActivityCreated. Unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        mContext.unregisterReceiver(mOrientationReceiver);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerOrientationReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        initHelpers();
        return new View(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPreview();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterOrientationReceiver();
    }

    private void releaseProjection() {
        if (mProjection != null && mProjectionCallback != null) {
            mProjection.unregisterCallback(mProjectionCallback);
        }
        mProjection = null;
        mProjectionCallback = null;
        ScreenHelper.getInstance().clearProjection();
    }

    @Override
    public void registerObserver() {
        super.registerObserver();
        Disposable connect = observeAction(ScreenProjectionAction.class,
                "ScreenProjectionLogic.action_connect_success")
                .subscribe(new Consumer<ScreenProjectionAction>() {
                    @Override
                    public void accept(ScreenProjectionAction action) throws Exception {
                        // Only type 2 is handled: the preview connection made in
                        // onProjectionReady.
                        if (action.getType() == 2) {
                            startScreenService();
                        }
                    }
                });
        disposableHolder.add(connect);
        Disposable exit = observeAction(ServerAskAction.class, "BaseVideoStreamLogic.action_server_preview_exit")
                .subscribe(new Consumer<ServerAskAction>() {
                    @Override
                    public void accept(ServerAskAction action) throws Exception {
                        stopPreview();
                    }
                });
        disposableHolder.add(exit);
        Disposable askPreview = observeAction(ServerAskAction.class, "BaseVideoStreamLogic.action_server_ask_preview")
                .subscribe(EventBus.paramsConsumer(new Consumer<ServerAskAction<ServerParams>>() {
                    @Override
                    public void accept(ServerAskAction<ServerParams> action) throws Exception {
                        ServerParams params = action.getParams();
                        // getObj() must be a non-null Boolean, because a null would throw on
                        // unboxing.
                        applyServerParams(params.getPort(), params.getWidth(),
                                params.getHeight(), (Boolean) action.getObj());
                    }
                }));
        disposableHolder.add(askPreview);
    }
}
