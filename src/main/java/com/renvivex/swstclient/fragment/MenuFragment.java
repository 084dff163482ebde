/*
 * Shows the grid of feature entries on the client's main menu and opens the matching screen when
 * one is tapped. The entry list is built on an IO thread by FunctionParser once a nonzero receiver
 * type arrives, either over the EventBus or from saved state. When a device is held, the
 * controller and desktop entries are removed, and the list is then bound to the grid through
 * FunctionAdapter. A tap passes a click throttle first; if the embedded screen projection fragment
 * is casting, a disconnect dialog stops mirroring before the feature opens. Opening a feature can
 * be gated by purchase status, the connect-mode lock and runtime permissions, and a granted
 * permission resumes the launch in onRequestPermissionsResult.
 */
package com.renvivex.swstclient.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.renvivex.libscreencamera.utils.LogUtil;
import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.AppConfig;
import com.renvivex.swstclient.R;
import com.renvivex.swstclient.adapter.FunctionAdapter;
import com.renvivex.swstclient.model.FunctionInfo;
import com.renvivex.swstclient.module.av.activity.AVListActivity;
import com.renvivex.swstclient.module.base.activity.TranslucentBarActivity;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;
import com.renvivex.swstclient.module.base.component.action.DataAction;
import com.renvivex.swstclient.module.base.component.action.ServerAskAction;
import com.renvivex.swstclient.module.base.fragment.BaseFragment;
import com.renvivex.swstclient.module.base.util.AppConstants;
import com.renvivex.swstclient.module.base.util.ClickUtils;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.base.util.StatisticsUtil;
import com.renvivex.swstclient.module.base.util.ToastUtils;
import com.renvivex.swstclient.module.camera.activity.CameraActivity;
import com.renvivex.swstclient.module.camera.activity.CameraActivityChromebook;
import com.renvivex.swstclient.module.controller.activity.ControllerActivity;
import com.renvivex.swstclient.module.desktop.activity.RemoteDesktopActivity;
import com.renvivex.swstclient.module.document.activity.DocumentListActivity;
import com.renvivex.swstclient.module.photo.activity.PhotoListActivity;
import com.renvivex.swstclient.module.screen.fragment.ScreenProjectionFragment;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.FunctionParser;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.AppHolder;
import device.DeviceHolder;
import launcher.DocumentLauncher;

public class MenuFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, LogUtil.LogListener {
    /**
     * Bundle key under which receiverType survives recreation; onActivityCreated reads it back to
     * reload the menu.
     */
    private static final String KEY_RECEIVER_TYPE = "receiver_type";
    private Activity activity;
    private View rootView;
    private AlertDialog alertDialog;
    private GridView gridView;
    private FunctionAdapter adapter;
    /**
     * Grid position of the last tap that passed the throttle; the disconnect dialog's positive
     * button opens the entry at this position after mirroring stops.
     */
    private int selectedPosition;
    private ScreenProjectionFragment screenProjectionFragment;
    private List<FunctionInfo> functionInfos;
    /**
     * Screens that may open while AV playback runs without an AV exit event being posted first;
     * onActivityCreated fills it with ControllerActivity and AVListActivity.
     */
    private List<Class> keepAliveActivities = new ArrayList<>();
    /**
     * Last nonzero receiver type accepted by onReceiverTypeChanged; written out in
     * onSaveInstanceState.
     */
    private int receiverType;
    private Animator currentAnimator;
    /**
     * Visibility requested through setVisible, kept so that onCreateView can apply it even when it
     * was set before the view existed.
     */
    private int visibility = View.GONE;
    private PurchaseGuideFragment purchaseGuideFragment;
    /**
     * Choices returned by the AV list screen, sent back as extras on its next launch; they start
     * at true and 1.
     */
    private boolean isVideo = true;
    private int videoPattern = 1;
    /**
     * Activity-result codes, handled in onActivityResult.
     */
    private static final int REQUEST_AV_LIST = 2;
    private static final int REQUEST_CONTROLLER = 3;
    /**
     * Permission request codes, handled only in onRequestPermissionsResult; REQUEST_STORAGE works
     * out to 2 | 1 = 3, the same number as REQUEST_CONTROLLER, but the two go to different
     * callbacks.
     */
    private static final int REQUEST_MEDIA_AUDIO = 1 << 0;
    private static final int REQUEST_MEDIA_IMAGES = 1 << 1;
    private static final int REQUEST_STORAGE = 1 << 1 | 1 << 0;
    private static final int REQUEST_CAMERA = 4;

    /**
     * Returns true only when camera permission is already held. Otherwise it starts a request on
     * API 23+ (the answer comes back under REQUEST_CAMERA and opens the camera) or shows a tip on
     * older versions, and returns false so the caller waits.
     */
    private boolean checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            } else {
                ToastUtils.show(getActivity(),
                        getActivity().getResources().getString(R.string.camera_permission_tips),
                        Toast.LENGTH_SHORT);
            }
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    private boolean requestMediaPermissions(String[] permissions, int requestCode) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getActivity()),
                    permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        if (deniedPermissions.isEmpty()) {
            return true;
        }
        requestPermissions(deniedPermissions.toArray(new String[0]), requestCode);
        return false;
    }

    /**
     * Same pattern as checkCameraPermission for READ_EXTERNAL_STORAGE, using the caller's request
     * code so the result handler knows which screen to open afterwards.
     */
    private boolean requestStoragePermission(int requestCode) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        requestCode);
            } else {
                ToastUtils.show(getActivity(),
                        getActivity().getResources().getString(R.string.storage_permission_tips),
                        Toast.LENGTH_SHORT);
            }
            return false;
        }
    }

    /**
     * Called from releaseResources; a failure while dismissing the purchase guide is caught and
     * only logged.
     */
    private void dismissDialogs() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (purchaseGuideFragment != null) {
            try {
                purchaseGuideFragment.dismiss();
            } catch (Exception e) {
                Logger.info(logTag, "onDestroyView: " + e.getMessage());
            }
        }
    }

    private void dismissAlertDialog() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * Sends a usage statistic chosen by simple class name; classes outside the six listed send
     * nothing. It runs before the purchase check in openFunction, so taps on locked entries are
     * counted too.
     */
    private void recordFunctionUsage(Class activityClass) {
        String simpleName = activityClass.getSimpleName();
        if (simpleName.equals(AVListActivity.class.getSimpleName())) {
            StatisticsUtil.onEvent("client_media_use");
        } else if (simpleName.equals(PhotoListActivity.class.getSimpleName())) {
            StatisticsUtil.onEvent("client_photo_use");
        } else if (simpleName.equals(DocumentListActivity.class.getSimpleName())) {
            StatisticsUtil.onEvent("client_document_use");
        } else if (simpleName.equals(CameraActivity.class.getSimpleName())) {
            StatisticsUtil.onEvent("client_camera_use");
        } else if (simpleName.equals(ControllerActivity.class.getSimpleName())) {
            StatisticsUtil.onEvent("client_remote_use");
        } else if (simpleName.equals(RemoteDesktopActivity.class.getSimpleName())) {
            StatisticsUtil.onEvent("client_desktop_sync_use");
        }
    }

    private void initDialog() {
        createDisconnectDialog();
    }

    @SuppressLint("CheckResult")
    private void loadFunctions(int receiverType) {
        // Builds the list on an IO thread and delivers it on the main thread, where
        // onFunctionsLoaded touches the grid.
        Observable
                .<List<FunctionInfo>>create(emitter -> fetchFunctions(receiverType, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFunctionsLoaded);
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its data; the grid is given the
     * adapter and this fragment as click listener each time.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new FunctionAdapter(activity, functionInfos);
        } else {
            adapter.setData(functionInfos);
        }
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    private void createDisconnectDialog() {
        // Built once in initDialog and reused for every tap that arrives while screen casting
        // runs.
        alertDialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog)
                .setMessage(activity.getString(R.string.function_tips))
                .setPositiveButton(activity.getString(R.string.screen_disconnect), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Mirroring is stopped before the remembered entry opens; the static
                        // helpers let the anonymous listener reach the fragment's fields.
                        getScreenProjectionFragment(MenuFragment.this).stopMirroring(false);
                        openFunctionAt(MenuFragment.this, getSelectedPosition(MenuFragment.this));
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If the Disconnect Dialog is cancelled, do nothing
                            }
                        }).create();
        // Touches outside the dialog do not dismiss it.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    private void findViews() {
        gridView = rootView.findViewById(R.id.screen_projection_function_gridView);
        // The projection fragment is a child declared in the inflated layout, so this needs
        // rootView; onItemClick, isProjecting and releaseResources rely on it being found here.
        screenProjectionFragment = (ScreenProjectionFragment) getChildFragmentManager()
                .findFragmentById(R.id.fragment_screen_projection);
    }

    /**
     * Runs on the IO thread. The grid's column count from resources is passed to FunctionParser,
     * and the parser's list replaces functionInfos, the same list later pruned and shown by the
     * adapter.
     */
    private void fetchFunctions(int receiverType, ObservableEmitter<List<FunctionInfo>> emitter) throws Exception {
        int numberOfColumns = activity.getResources().getInteger(R.integer.menu_function_num_columns);
        functionInfos.clear();
        functionInfos = FunctionParser.loadMenuFunctions(
                activity.getApplication(), receiverType, numberOfColumns);
        emitter.onNext(functionInfos);
        emitter.onComplete();
    }

    /**
     * The parameter is the same list as functionInfos; pruning happens before binding so removed
     * entries never reach the grid.
     */
    private void onFunctionsLoaded(List<FunctionInfo> functions) throws Exception {
        checkEntranceFunctions();
        updateAdapter();
        registerAdapterObserver();
    }

    /**
     * When the server exits, an open disconnect dialog is closed.
     */
    private void onServerExit(ServerAskAction action) throws Exception {
        dismissAlertDialog();
    }

    /**
     * Dispatches the two ConnectServerLogic actions subscribed in registerObserver; any other
     * action name falls through the switch.
     */
    private void onActionReceived(ActionEvent event) throws Exception {
        String action = event.getAction();
        switch (action) {
            case "ConnectServerLogic.action_get_receiver_type":
                onReceiverTypeChanged(event.getArg1());
                break;
            case "ConnectServerLogic.action_exit_desktop_cast":
                refreshFunctionAdapter();
                break;
        }
    }

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    /**
     * Keeps the media kind and pattern picked in the AV list so the next startAVList passes them
     * back; a cancelled result or missing data keeps the old values, and absent extras fall back
     * to true and 1.
     */
    private void handleAVResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            isVideo = data.getBooleanExtra("key_is_video", true);
            videoPattern = data.getIntExtra("key_video_pattern", 1);
        }
    }

    /**
     * Stores the controller pattern in AppConfig, where startControllerActivity reads it for the
     * next launch; an absent extra gives 1.
     */
    private void handleControllerResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            AppConfig.getInstance().setPattern(data.getIntExtra("key_pattern", 1));
        }
    }

    private void openControllerActivity() {
        startControllerActivity();
    }

    private void onReceiverTypeChanged(int receiverType) {
        // A zero from either the event or AppConfig leaves receiverType and the menu unchanged;
        // for example, after recreation with nothing saved, getInt returns 0 and nothing loads.
        if (receiverType == 0 || AppConfig.getInstance().getReceiverType() == 0) {
            return;
        }
        this.receiverType = receiverType;
        loadFunctions(receiverType);
    }

    private void checkEntranceFunctions() {
        // With a device held, the controller and desktop entries are removed by id before the list
        // reaches the adapter.
        if (DeviceHolder.get().hasDevice()) {
            removeFunction("controller_entrance");
            removeFunction("desktop_entrance");
        }
    }

    private void openFunction(int position) {
        // The order matters: usage is counted, then the purchase gate, then the connect-mode lock,
        // then the AV exit event, then dispatch by class.
        Class activityClass = functionInfos.get(position).getActivityClass();
        recordFunctionUsage(activityClass);
        // In limited mode without a purchase, only entries marked free open; any other entry shows
        // the purchase guide instead.
        if (AppConfig.getInstance().isLimitedMode() && !AppConfig.getInstance().isPurchased() &&
                !functionInfos.get(position).isFree()) {
            showPurchaseGuide();
            return;
        }
        // The AV list skips this lock check here because startAVList does its own check.
        if (!AVListActivity.class.equals(activityClass)) {
            if (DeviceUtils.checkConnectModeLock(activity)) {
                return;
            }
        }

        // Opening a screen outside keepAliveActivities while AV runs posts an exit event for the
        // AV logic first; for example the photo list triggers it, the controller does not.
        if (AppConfig.getInstance().isAvRunning() && !keepAliveActivities.contains(activityClass)) {
            EventBus.getInstance().post(new DataAction("AVLogic.action_av_exit"));
        }
        if (AVListActivity.class.equals(activityClass)) {
            openAVList();
        } else if (ControllerActivity.class.equals(activityClass)) {
            openControllerActivity();
        } else if (RemoteDesktopActivity.class.equals(activityClass)) {
            openRemoteDesktop();
        } else if (PhotoListActivity.class.equals(activityClass)) {
            openPhotoList();
        } else if (DocumentListActivity.class.equals(activityClass)) {
            openDocumentList();
        } else if (CameraActivity.class.equals(activityClass)) {
            openCamera();
        } else {
            // Entries without a dedicated launcher start their activity class directly, with no
            // permission check.
            startActivity(new Intent(activity, functionInfos.get(position).getActivityClass()));
        }
    }

    /*
     * Refresh function adapter
     */
    private void refreshFunctionAdapter() {
        Logger.debug(logTag, "onRefreshFunctionAdapter");
        // Before the first load there is nothing to show, so the grid is left untouched.
        if (functionInfos == null || functionInfos.isEmpty()) {
            Logger.debug(logTag, "onRefreshFunctionAdapter return");
            return;
        }
        updateAdapter();
    }

    private void openRemoteDesktop() {
        // In multi-window mode (API 24+) the desktop screen opens as a new task.
        boolean isMutiWindowMode = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isMutiWindowMode = getActivity().isInMultiWindowMode();
        }
        Logger.debug(logTag, "onRemoteClick isInMutiWindowMode: " + isMutiWindowMode);
        Intent intent = new Intent(activity, RemoteDesktopActivity.class);
        if (isMutiWindowMode) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // On ChromeOS the launch bounds cover the cached screen size, from 0,0 to the cached width
        // and height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && DeviceUtils.isChromeOs(activity)) {
            Rect rect = new Rect(0, 0, DeviceUtils.getCachedScreenWidth(),
                    DeviceUtils.getCachedScreenHeight());
            ActivityOptions options = ActivityOptions.makeBasic().setLaunchBounds(rect);
            startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }

    private void registerAdapterObserver() {
        // Called after each load, right after updateAdapter has set the adapter.
        adapter.registerObserver();
    }

    private void removeFunction(String functionId) {
        // Removes only the first entry with a matching id and skips null slots; an id that isn't
        // in the list changes nothing.
        for (int i = 0; i < functionInfos.size(); i++) {
            if (functionInfos.get(i) != null && functionId.equals(functionInfos.get(i).getId())) {
                functionInfos.remove(i);
                return;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Sets up state the other callbacks rely on: the log listener, an empty list, the
        // keep-alive classes and the host activity. On recreation, the saved receiver type starts
        // a reload. The dialog is built last because it needs activity.
        super.onActivityCreated(savedInstanceState);
        LogUtil.addLogListener(this);
        functionInfos = new ArrayList<>();
        keepAliveActivities.add(ControllerActivity.class);
        keepAliveActivities.add(AVListActivity.class);
        activity = getActivity();
        if (savedInstanceState != null) {
            onReceiverTypeChanged(savedInstanceState.getInt(KEY_RECEIVER_TYPE));
        }

        initDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_AV_LIST and REQUEST_CONTROLLER come from startActivityForResult here; other
        // codes are ignored.
        switch (requestCode) {
            case REQUEST_AV_LIST:
                handleAVResult(resultCode, data);
                break;

            case REQUEST_CONTROLLER:
                handleControllerResult(resultCode, data);
                break;

            default:
                break;
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Cancels any running transition animator before the next one; when nextAnim is 0 no new
        // animator is loaded.
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        if (nextAnim != 0) {
            currentAnimator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
        }

        return currentAnimator;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_function, container, false);
        if (getActivity() != null) {
            // Pads the top by the host's bar height, which requires the host activity to be a
            // TranslucentBarActivity.
            rootView.setPaddingRelative(0, ((TranslucentBarActivity) getActivity()).getBarHeight(), 0, 0);
        }
        findViews();
        // Applies the visibility from setVisible, which is GONE by default.
        rootView.setVisibility(visibility);

        Logger.debug(logTag, "onCreateView");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // releaseAdapter sets the adapter to null, so the next updateAdapter builds a new one.
        LogUtil.removeLogListener(this);
        releaseAdapter();
        removeObserver();
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps rejected by the ClickUtils throttle are dropped. The position is stored before the
        // null check so the disconnect dialog can reopen the same entry.
        if (!ClickUtils.isClickAllowed()) {
            return;
        }

        selectedPosition = position;
        if (functionInfos.get(position) == null) {
            return;
        }

        // While casting runs, the user confirms the disconnect first; the dialog's positive button
        // then calls openFunction.
        if (screenProjectionFragment.isScreenServiceRunning()) {
            showDisconnectDialog();
        } else {
            openFunction(position);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.debug(logTag, "onRequestPermissionsResult: " + requestCode);
        switch (requestCode) {
            case REQUEST_MEDIA_AUDIO:
                // Each granted request resumes the launch it was made for: audio or video opens
                // the AV list, camera opens the camera, images open the photo list, storage opens
                // the document launcher; a denial shows the matching tip.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startAVList();
                } else {
                    ToastUtils.show(getActivity(),
                            getActivity().getResources().getString(R.string.storage_permission_tips),
                            Toast.LENGTH_SHORT);
                }
                break;
            case REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCameraActivity();
                } else {
                    ToastUtils.show(getActivity(),
                            getActivity().getResources().getString(R.string.camera_permission_tips),
                            Toast.LENGTH_SHORT);
                }
                break;

            case REQUEST_MEDIA_IMAGES:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(activity, PhotoListActivity.class));
                } else {
                    ToastUtils.show(getActivity(),
                            getActivity().getResources().getString(R.string.storage_permission_tips),
                            Toast.LENGTH_SHORT);
                }
                break;

            case REQUEST_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DocumentLauncher.launch();
                } else {
                    ToastUtils.show(getActivity(),
                            getActivity().getResources().getString(R.string.storage_permission_tips),
                            Toast.LENGTH_SHORT);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Restored in onActivityCreated to reload the menu.
        outState.putInt(KEY_RECEIVER_TYPE, receiverType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The adapter is started and stopped with the fragment; before the first load there is no
        // adapter, so nothing happens.
        if (adapter != null) {
            adapter.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (adapter != null) {
            adapter.stop();
        }
    }

    public boolean isProjecting() {
        // Needs onCreateView to have run, because screenProjectionFragment is looked up there.
        return screenProjectionFragment.isMirroringActive();
    }

    public void releaseResources() {
        // Closes the dialogs, clears the adapter's data and resets mirroring; like isProjecting,
        // this needs the view to exist.
        dismissDialogs();
        if (adapter != null) {
            adapter.clear();
        }
        screenProjectionFragment.resetMirroring();
    }

    @Override
    public void logEvent(String tag, String msg) {
        // LogUtil listener that forwards library log lines to Logger under their own tag.
        Logger.debug(tag, msg);
    }

    private void releaseAdapter() {
        if (adapter != null) {
            adapter.removeObserver();
        }
        adapter = null;
    }

    private void showDisconnectDialog() {
        if (alertDialog != null) {
            // The dialog buttons exist only after show, so styling follows it, and the width ratio
            // is applied last.
            alertDialog.show();
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(activity.getResources().getColor(R.color.text_devices));
            DialogUtils.setDialogWidthRatio(alertDialog, AppConstants.defaultScale);
        }
    }

    private void openAVList() {
        boolean readPermGranted;
        // API 33+ asks for READ_MEDIA_AUDIO and READ_MEDIA_VIDEO, older versions ask for storage;
        // if this returns false, the launch resumes under REQUEST_MEDIA_AUDIO.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            readPermGranted = requestMediaPermissions(
                    new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO},
                    REQUEST_MEDIA_AUDIO);
        } else {
            readPermGranted = requestStoragePermission(REQUEST_MEDIA_AUDIO);
        }
        if (!readPermGranted) {
            return;
        }
        startAVList();
    }

    private void startAVList() {
        // The connect-mode lock is checked only when no "AVActivity/server" server exists; while
        // that server is running, the list opens regardless of the lock.
        if (!AppHolder.getHttpServerFactory().hasServer("AVActivity/server")
                && DeviceUtils.checkConnectModeLock(activity)) {
            return;
        }
        Intent intent = new Intent(activity, AVListActivity.class);
        intent.putExtra("key_is_video", isVideo);
        intent.putExtra("key_video_pattern", videoPattern);
        startActivityForResult(intent, REQUEST_AV_LIST);
    }

    private void openCamera() {
        if (checkCameraPermission()) {
            startCameraActivity();
        }
    }

    private void startCameraActivity() {
        // On ChromeOS (API 24+) the Chromebook camera screen opens with launch bounds of the
        // cached screen size; everywhere else the regular camera screen opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity() != null
                && DeviceUtils.isChromeOs(getActivity())) {
            Rect rect = new Rect(0, 0, DeviceUtils.getCachedScreenWidth(),
                    DeviceUtils.getCachedScreenHeight());
            ActivityOptions options = ActivityOptions.makeBasic().setLaunchBounds(rect);
            startActivity(new Intent(activity, CameraActivityChromebook.class), options.toBundle());
        } else {
            startActivity(new Intent(activity, CameraActivity.class));
        }
    }

    private void startControllerActivity() {
        Intent intent = new Intent(activity, ControllerActivity.class);
        intent.putExtra("key_pattern", AppConfig.getInstance().getPattern());
        // Sends the saved pattern and mode 1; the pattern chosen there comes back through
        // handleControllerResult.
        intent.putExtra("key_mode", 1);
        startActivityForResult(intent, REQUEST_CONTROLLER);
    }

    private void openDocumentList() {
        boolean granted = true;
        // Only API 28 and below needs storage permission here; newer versions launch directly.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            granted = requestStoragePermission(REQUEST_STORAGE);
        }
        if (granted) {
            DocumentLauncher.launch();
        }
    }

    private void openPhotoList() {
        boolean granted;
        // API 33+ asks for READ_MEDIA_IMAGES, older versions for storage; both use
        // REQUEST_MEDIA_IMAGES so the result handler opens the photo list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            granted = requestMediaPermissions(
                    new String[]{Manifest.permission.READ_MEDIA_IMAGES}, REQUEST_MEDIA_IMAGES);
        } else {
            granted = requestStoragePermission(REQUEST_MEDIA_IMAGES);
        }
        if (granted) {
            startActivity(new Intent(activity, PhotoListActivity.class));
        }
    }

    public void showPurchaseGuide() {
        // The guide fragment is created once and reused for later shows.
        if (purchaseGuideFragment == null) {
            purchaseGuideFragment = PurchaseGuideFragment.newInstance();
        }
        purchaseGuideFragment.show(getParentFragmentManager(), PurchaseGuideFragment.class.getSimpleName());
    }

    @Override
    public void registerObserver() {
        super.registerObserver();

        // Server exit events go to onServerExit; the disposables list comes from the base class.
        disposables.add(EventBus.observable(ServerAskAction.class,
                new String[]{"BaseVideoStreamLogic.action_server_exit"})
                .subscribe(this::onServerExit));

        // Receiver-type and desktop-cast-exit actions go to onActionReceived.
        disposables.add(EventBus.observable(ActionEvent.class,
                new String[]{"ConnectServerLogic.action_get_receiver_type",
                        "ConnectServerLogic.action_exit_desktop_cast"})
                .subscribe(this::onActionReceived));
    }

    public void setVisible(boolean visible) {
        visibility = visible ? View.VISIBLE : View.GONE;
        if (null != rootView) {
            rootView.setVisibility(visibility);
        }
    }

    /**
     * Static accessors used by the disconnect dialog's anonymous listeners.
     */
    static int getSelectedPosition(MenuFragment menuFragment) {
        return menuFragment.selectedPosition;
    }

    static ScreenProjectionFragment getScreenProjectionFragment(MenuFragment menuFragment) {
        return menuFragment.screenProjectionFragment;
    }

    static void openFunctionAt(MenuFragment menuFragment, int position) {
        menuFragment.openFunction(position);
    }

}
