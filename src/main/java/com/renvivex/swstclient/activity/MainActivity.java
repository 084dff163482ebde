/*
 * Hosts the main screen, which switches between a connect panel and a menu panel and controls the
 * client's connection lifetime. onCreate registers the logic observers, binds views, restores or
 * creates both fragments, runs the consent and permission dialog chain, starts push messaging, and
 * passes the launch intent to quick share and NFC handling in MainViewModel. ConnectFragment
 * reports back through onConnected, onDisconnect and onServerDisconnect; these move the UI between
 * panels, start or stop ConnectedService, and close the network channels through releaseSocket.
 * Event bus subscriptions made in registerObserver drive the update badge, the device badge, the
 * grant state and the error dialogs. The static devicePending flag and the AppConfig and AppHolder
 * singletons hold state that outlives one instance; releaseResources tears down only for an
 * instance that is allowed to disconnect.
 */
package com.renvivex.swstclient.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.talretec.messagepushsdk.PushManager;
import com.talretec.messagepushsdk.interceptor.FlavorInterceptor;
import com.talretec.messagepushsdk.interceptor.PlatformInterceptor;
import com.welrinor.nfclib.NfcApi;
import com.renvivex.libmyousdk.model.PlayAppInfo;
import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.ActivityLifeUtil;
import com.renvivex.swstclient.AppConfig;
import com.renvivex.swstclient.ConnectedService;
import com.renvivex.swstclient.R;
import com.renvivex.swstclient.controller.ServerController;
import com.renvivex.swstclient.fragment.ConnectFragment;
import com.renvivex.swstclient.fragment.MenuFragment;
import com.renvivex.swstclient.logic.ConnectServerLogic;
import com.renvivex.swstclient.logic.HeartbeatLogic;
import com.renvivex.swstclient.module.av.activity.AVActivity;
import com.renvivex.swstclient.module.base.activity.TranslucentBarActivity;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.LifecycleObserver;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;
import com.renvivex.swstclient.module.base.component.action.AvAction;
import com.renvivex.swstclient.module.base.component.action.DataAction;
import com.renvivex.swstclient.module.base.component.action.DeviceActionEvent;
import com.renvivex.swstclient.module.base.component.action.QuickShareAction;
import com.renvivex.swstclient.module.base.component.action.ScreenProjectionAction;
import com.renvivex.swstclient.module.base.component.action.UpdateAction;
import com.renvivex.swstclient.module.base.model.ModelStore;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.base.util.FragmentUtils;
import com.renvivex.swstclient.module.base.util.IntentUtils;
import com.renvivex.swstclient.module.base.util.PreferenceUtil;
import com.renvivex.swstclient.module.base.util.StatisticsUtil;
import com.renvivex.swstclient.module.base.util.ToastUtils;
import com.renvivex.swstclient.module.base.util.VersionUtil;
import com.renvivex.swstclient.module.base.api.IUpdater;
import com.renvivex.swstclient.module.base.view.CustomDialog;
import com.renvivex.swstclient.module.device.logic.DeviceLogic;
import com.renvivex.swstclient.module.document.logic.DocumentLogic;
import com.renvivex.swstclient.module.screen.logic.ScreenLogic;
import com.renvivex.swstclient.module.settings.activity.SettingsActivity;
import com.renvivex.swstclient.module.settings.UserExperienceUtil;
import com.renvivex.swstclient.util.DialogUtils;
import com.renvivex.swstclient.util.PowerSaveManager;
import com.renvivex.swstclient.util.PushDialogManager;
import com.renvivex.swstclient.util.RegionConfig;
import com.renvivex.swstclient.view.BadgeView;
import com.renvivex.swstclient.view.HotspotGuideView;
import com.renvivex.swstclient.view.granted.GuidePopupWindow;
import com.renvivex.swstclient.viewmodel.MainViewModel;
import com.renvivex.swstclient.viewmodel.NfcInfo;
import com.thanosfisherman.wifiutils.WifiUtils;

import app.AppHolder;

import common.CommonLogic;

import appcore.ModuleConfig;

import io.reactivex.functions.Consumer;

import launcher.ScreenLauncher;

import media.MediaHelper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

/**
 * The route path lets ARouter resolve this activity by path. The activity implements the click
 * listener, the connect listener and ServerController.Callback, so ConnectFragment and the server
 * controller report straight into it.
 */
@Route(path = "/main/MainActivity")
public class MainActivity extends TranslucentBarActivity implements View.OnClickListener,
        ConnectFragment.OnConnectListener, ServerController.Callback {

    //region fields
    private static final String TAG = "MainActivity";
    /**
     * Marker searched for in a scanned QR result; the text after its last occurrence is taken as
     * the pin code in onActivityResult.
     */
    private static String pinCodeQuery = "?pinCode=";
    /**
     * Delay in milliseconds before MSG_SHOW_MENU is handled when onConnected is called with
     * isDelay true.
     */
    private static final long showMenuDelayMillis = 500L;
    /**
     * Handler message codes. The two values must differ because handleMessage dispatches on
     * msg.what alone.
     */
    private static final int MSG_SHOW_MENU = 1001 - 710;
    private static final int MSG_PIN_CODE = 1007 - 699;
    /**
     * Wait in milliseconds between reading a pin code from the scanner result and passing it to
     * ConnectFragment.
     */
    private static final int PIN_CODE_DELAY_MILLIS = 200;
    /**
     * Permission request codes count up from 1: location 1, camera 2, storage 3, notification 4.
     * The QR scanner activity is also started with REQUEST_CODE_LOCATION, so onActivityResult
     * matches scanner results by that value.
     */
    private static final int REQUEST_CODE_LOCATION = 1;
    private static final int REQUEST_CODE_CAMERA = REQUEST_CODE_LOCATION + 1;
    private static final int REQUEST_CODE_STORAGE = REQUEST_CODE_CAMERA + 1;
    private static final int REQUEST_CODE_NOTIFICATION = REQUEST_CODE_STORAGE + 1;

    /**
     * Tag values stored on connectControlView; onKeyDown reads the tag to decide whether Back
     * reopens the menu. The tag starts as HIDE_TAG in bindViews, and setControlShownTag switches
     * it to SHOW_TAG.
     */
    private static final String HIDE_TAG = "hide";
    private static final String SHOW_TAG = "show";
    /**
     * Bundle keys under which onSaveInstanceState stores the fragment tags that restoreFragments
     * uses to find the existing fragments again.
     */
    private static String connectFragmentKey = "connect_fragment";
    /**
     * Static, so a pending device request seen by one instance is still shown as a badge in
     * onResume of a later instance. handleDeviceCheck sets it and clearDevicePending clears it.
     */
    private static boolean devicePending = false;
    private static String menuFragmentKey = "menu_fragment";

    private ImageView connectControlView;
    private PushManager pushManager;
    private MenuFragment menuFragment;
    private ConnectFragment connectFragment;
    /**
     * True while the connect panel is the one on screen. updateConnectFragmentUi picks icon
     * drawables and the title color from it, and onConnectStateChanged uses it for the scan
     * button.
     */
    private boolean connectFragmentVisible = false;

    private Dialog outOfRangeDialog;    // 能找到的服务器未激活提示
    private FragmentManager fragmentManager;
    /**
     * Guards releaseResources. It is false only for a non-root instance that finishes itself in
     * onCreate, so finishing that instance leaves the shared connection open.
     */
    private boolean shouldDisconnectOnFinish = true;
    /**
     * Set once releaseResources has torn down the connection, which makes later calls from finish
     * and onDestroy return after a warning.
     */
    private boolean released = false;
    /**
     * Limits the location mode dialog of checkLocationMode to once per instance, although onStart
     * runs on every return to the foreground.
     */
    private boolean locationDialogShown = false;
    private BadgeView settingsBadge;
    private ImageView topBarRightView;
    private BadgeView deviceBadge;
    private TextView titleView;
    /**
     * Tags of the fragments as held by the FragmentManager, copied in attachFragments or read back
     * from the saved bundle, and written out in onSaveInstanceState.
     */
    private String connectFragmentTag;
    private String menuFragmentTag;
    /**
     * Bound to the main looper, so the delayed menu switch and the pin code hand-off both touch
     * views and fragments on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // The control button becomes visible before the menu is shown; tapping it toggles the
            // connect panel through onClick.
            if (msg.what == MSG_SHOW_MENU) {
                connectControlView.setVisibility(View.VISIBLE);
                showMenuPanel();
            } else if (msg.what == MSG_PIN_CODE) {
                // msg.obj carries the pin code string parsed in onActivityResult.
                connectFragment.connectWithPinCode((String) msg.obj);
            }
        }

    };
    /**
     * Set from SystemClock.elapsedRealtime when the connection is first marked connected. A value
     * of 0 means no connecting duration is pending for recordConnectStats.
     */
    private long connectStartTime;
    /**
     * Logic observers keyed by class name, filled by registerLogic and drained by unregisterLogic.
     * The key keeps two instances of the same logic class out of the map.
     */
    private HashMap<String, LifecycleObserver> logics = new HashMap<>();
    private MainViewModel viewModel = null;
    /**
     * Document intent waiting for the storage permission; onRequestPermissionsResult starts it
     * when REQUEST_CODE_STORAGE is granted.
     */
    private Intent pendingIntent = null;
    /**
     * SSID shown by the cached hotspotDialog. A different SSID forces the dialog to be rebuilt.
     */
    private String hotspotSsid = "";
    private CustomDialog hotspotDialog;
    private CustomDialog ethernetDialog;
    /**
     * Set when onConnected had to ask for the notification permission first; the grant callback
     * then starts ConnectedService.
     */
    private boolean notificationPermissionPending = false;
    /**
     * Partial wake lock created in onCreate, acquired in onStop while connected, and released in
     * onStart, on disconnect and in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;
    private android.view.View unactivatedTipView;
    /**
     * True between onResume and onStop; showMediaPlayError shows its dialog only while it is true.
     */
    private boolean resumed;
    private GuidePopupWindow guidePopup;// 教程蒙层
    private FlavorInterceptor flavorInterceptor;
    //endregion

    //region initialization
    @SuppressLint("SetJavaScriptEnabled")
    private void bindViews() {
        // Runs after setContentView and before restoreFragments, which reads connectControlView,
        // topBarRightView, both badges and titleView.
        connectControlView = findViewById(R.id.connect_control_imageView);
        connectControlView.setTag(HIDE_TAG);
        connectControlView.setOnClickListener(this);
        settingsBadge = findViewById(R.id.ic_settings);
        settingsBadge.setOnClickListener(this);
        titleView = findViewById(R.id.title_textView);
        deviceBadge = findViewById(R.id.device_imageView);
        deviceBadge.setOnClickListener(this);

        topBarRightView = findViewById(R.id.ic_top_bar_right);
        // The scan button is wired only when scanning is supported, and it is then shown only
        // while Wi-Fi is enabled.
        if (AppConfig.getInstance().isScanSupported()) {
            topBarRightView.setOnClickListener(this);
            topBarRightView.setVisibility(DeviceUtils.isWifiEnabled() ? View.VISIBLE : View.GONE);
        }

        /** 未激活会员tip布局 */
        unactivatedTipView = findViewById(R.id.unactivated_tip_view);
        // Tapping the tip opens the purchase guide of the menu fragment.
        unactivatedTipView.setOnClickListener(this::onUnactivatedTipClick);
        // 监听激活状态的LiveData，根据结果展示不同的布局
        AppConfig.getInstance().activated.observe(this, this::onActivatedChanged);
    }

    /**
     * Adds or shows both fragments in activity_content and marks the connect panel as visible;
     * restoreFragments then hides one of them. The tags are copied after FragmentUtils.addOrShow
     * so onSaveInstanceState can save them.
     */
    private void attachFragments() {
        FragmentUtils.addOrShow(R.id.activity_content, fragmentManager, menuFragment);
        FragmentUtils.addOrShow(R.id.activity_content, fragmentManager, connectFragment);
        // 默认显示连接界面
        connectFragmentVisible = true;
        updateConnectFragmentUi();
        if (menuFragment != null) {
            menuFragmentTag = menuFragment.getTag();
        }
        if (connectFragment != null) {
            connectFragmentTag = connectFragment.getTag();
        }
    }

    private void initFragmentsFrom(Bundle savedInstanceState) {
        // 加载fragment
        restoreFragments(savedInstanceState);
    }

    /**
     * Explains location use before the system prompt. It cannot be cancelled, so one of the two
     * buttons must be pressed: acceptLocationNotice or declineLocationNotice saves the choice, and
     * both continue into checkLocationPermissions.
     */
    private void showLocationNoticeDialog() {
        new CustomDialog.CustomDialogBuilder(this)
                .setTitle(R.string.location_notice_title)
                .setContentLayout(R.layout.location_notice_layout)
                .setCancelable(false)
                .setNegativeButton(R.string.location_notice_no, this::declineLocationNotice)
                .setPositiveButton(getString(R.string.common_turn_on),
                        getResources().getColor(R.color.text_color_main),
                        this::acceptLocationNotice)
                .create()
                .show();
    }
    //endregion

    //region user experience
    private void checkUserExperienceDialog() {
        // Shows the change dialog when the experience program needs an update, and the regular
        // experience dialog otherwise. Either dismiss handler goes on to
        // checkLocationPermissionState.
        boolean needsUepUpdate = UserExperienceUtil.needsUepUpdate();
        if (needsUepUpdate) {
            UserExperienceUtil.showUepChangeDialog(this, this::onUepChangeDialogDismiss);
        } else {
            UserExperienceUtil.showUserExperienceDialog(this, this::onUserExperienceDialogDismiss);
        }
    }

    /**
     * Consent chain for overseas builds: the privacy dialog if the policy is not yet accepted,
     * else an agreement change dialog if one is needed, else the experience dialog. Each step
     * passes a click handler that finishes the activity on refusal and a one-argument handler that
     * continues down the chain, ending at checkLocationPermissionState.
     */
    private void showFirstRunDialog() {
        boolean accepted = UserExperienceUtil.isPrivacyPolicyAccepted();
        if (!accepted) {
            UserExperienceUtil.showPrivacyPolicyDialog(this,
                    this::finishOnDialogClick,
                    this::handleLocationDialogDismiss);
        } else {
            boolean agreementUpdate = UserExperienceUtil.needsAgreementUpdate();
            if (agreementUpdate) {
                UserExperienceUtil.showPpOrUgChangeDialog(this,
                        this::finishOnDialogCancel,
                        this::checkUserExperienceDialogOnDismiss);
            } else {
                checkUserExperienceDialog();
            }
        }
    }
    //endregion

    //region event handlers
    private static void ignoreGuideClick(DialogInterface dialog, int which) {
        /* do nothing */
    }

    /**
     * Returns early while the dialog is on screen, so repeated NFC reads do not stack it. The
     * dialog is built once and reused afterwards.
     */
    private void showEthernetWarning() {
        if (ethernetDialog != null && ethernetDialog.isShowing()) {
            return;
        }
        if (ethernetDialog == null) {
            ethernetDialog = new CustomDialog.CustomDialogBuilder(this)
                    .setContentView(new HotspotGuideView(this)
                            .setEthernetGuide(R.drawable.icon_nfc_net_switch, R.string.nfc_ethernet_tips))
                    .setPositiveButton(R.string.desktop_ok, MainActivity::ignoreGuideClick)
                    .create();

            // Reset should show dialog flag.
            try {
                // Clears the show flag on the NfcInfo currently held by the view model. Any
                // exception here, such as one from a null value, is logged and the dialog is still
                // shown.
                NfcInfo nfcInfo = viewModel.getShowDialogGuide().getValue();
                nfcInfo.setShowDialog(false);
            } catch (Exception e) {
                Logger.warn(TAG, "showEthWarnDialog error: " + e.getMessage());
            }
        }
        ethernetDialog.show();
    }

    /**
     * Returns early while the dialog is showing. The dialog is rebuilt when none exists or the
     * SSID has changed, so the name and password match the latest tag; otherwise the cached dialog
     * is shown again.
     */
    private void showHotspotDialog(String ssid, String passwd) {
        if (hotspotDialog != null && hotspotDialog.isShowing()) {
            return;
        }
        if (hotspotDialog == null || !TextUtils.equals(hotspotSsid, ssid)) {
            hotspotDialog = new CustomDialog.CustomDialogBuilder(this)
                    .setContentView(new HotspotGuideView(this).setHotspotInfo(ssid, passwd))
                    .setNegativeButton(R.string.cancel, MainActivity::ignoreHotspotClick)
                    .setPositiveButton(R.string.go_settings_open, this::openWifiSettings)
                    .create();
            hotspotSsid = ssid;

            // Reset should show dialog flag.
            NfcInfo nfcInfo = viewModel.getShowDialogGuide().getValue();
            // Clears the show flag on the held NfcInfo, so a later onNfcInfoChanged call with the
            // same object skips the hotspot branch.
            nfcInfo.setShowDialog(false);
        }
        hotspotDialog.show();
    }
    //endregion

    //region dialog
    private void checkStartupDialogs() {
        // 检查弹窗权限
        if (UserExperienceUtil.isPrivacyPolicyAccepted()) {
            // Startup path outside overseas builds. With the privacy policy already accepted, only
            // the experience dialog is shown. Otherwise the privacy dialog is shown, and its
            // negative button finishes the activity. Both one-argument handlers continue to
            // checkLocationPermissionState.
            UserExperienceUtil.showUserExperienceDialog(this,
                    this::onLocationDialogCancel);
        } else {
            UserExperienceUtil.showPrivacyPolicyDialog(this,
                    this::finishOnNegativeClick,
                    this::onPermissionDialogDismiss);
        }
    }

    /**
     * Built lazily and only once. The message's second line is a clickable link built by
     * buildUnactiveTipText.
     */
    private void showOutOfRangeDialog() {
        Logger.info(TAG, "onOutOfRangeForUnActiveServer");
        if (outOfRangeDialog == null) {
            SpannableString spannableString =
                    buildUnactiveTipText(getString(R.string.string_unactive_cast_tip),
                            getString(R.string.string_unactive_refer_to_active_tip));
            outOfRangeDialog =
                    new CustomDialog.CustomDialogBuilder(this)
                            .setMessage(spannableString)
                            .setMessageClickable(true)
                            .setPositiveButtonColor(R.string.desktop_ok, R.color.theme_blue,
                                    MainActivity::dismissDialog)
                            .create();
        }
        outOfRangeDialog.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    //endregion

    //region permission checks
    private boolean checkCameraPermission() {
        // Returns true only when the camera permission is already held. Otherwise it requests the
        // permission on Android 6 and later and returns false; the scanner is then started from
        // onRequestPermissionsResult on REQUEST_CODE_CAMERA. Below Android 6 it shows a toast
        // instead.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_CAMERA);
            } else {
                ToastUtils.show(MainActivity.this,
                        getResources().getString(R.string.camera_permission_tips),
                        Toast.LENGTH_SHORT);
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Same pattern for reading external storage, using the caller's request code so the result can
     * be routed. onDocumentDataChanged keeps the intent in pendingIntent when this returns false.
     */
    private boolean checkStoragePermission(int reqCode) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        reqCode);
            } else {
                ToastUtils.show(this, getResources().getString(R.string.storage_permission_tips), Toast.LENGTH_SHORT);
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Returns true when notifications may be posted. If not, Android 13 and later get a runtime
     * request under REQUEST_CODE_NOTIFICATION, and earlier versions get a long toast. onConnected
     * treats a false result as pending only on Android 13 and later.
     */
    private boolean checkNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        REQUEST_CODE_NOTIFICATION);
            } else {
                ToastUtils.show(this,
                        getResources().getString(R.string.notification_permission_tips),
                        Toast.LENGTH_LONG);
            }
        } else {
            return true;
        }
        return false;
    }
    //endregion

    //region connection model handling
    private void releaseResources() {
        // Called from both finish and onDestroy; after a completed teardown the released flag
        // turns any later call into a warning log.
        if (released) {
            Logger.warn(TAG, "Already release, just return!");
            return;
        }
        // Teardown order is stream state, sockets, logic observers, then fragments. The fragments
        // are removed only while the manager exists and is not destroyed.
        if (shouldDisconnectOnFinish) {
            Logger.info(TAG, "disconnect on MainActivity finish");
            AppConfig.getInstance().setStreamState(0);
            releaseSocket();
            unregisterLogics();
            if (fragmentManager != null && !fragmentManager.isDestroyed()) {
                FragmentUtils.remove(fragmentManager, connectFragment);
                FragmentUtils.remove(fragmentManager, menuFragment);
            }
            fragmentManager = null;
            released = true;
            shouldDisconnectOnFinish = true;
            // Only the instance that disconnects forgets the server state; a closing second
            // instance leaves the root instance's state alone.
            AppHolder.getServerState().reset();
        }
    }

    /**
     * Dismisses the popup only when DeviceUtils reports the app in the foreground and this
     * activity not on top. It is called from onStop only while connected.
     */
    private void dismissGuideOnStop() {
        if (guidePopup != null
                && DeviceUtils.isAppForeground(this)
                && !DeviceUtils.isTopActivity(this, MainActivity.class.getName())) {
            guidePopup.dismiss();
        }
    }

    /**
     * Closes the channels held by AppHolder's network service, the connection and the HTTP server
     * factory, then detaches the static AVActivity.sharedLogic. It runs from restoreFragments on a
     * fresh start, from resetAll and from releaseResources, so it also runs when nothing was
     * connected.
     */
    private void releaseSocket() {
        Logger.info(TAG, "releaseSocket");
        AppHolder.getNetworkService().getCtcpChannel().disconnect();
        AppHolder.getInstance().getConnection().close();
        AppHolder.getNetworkService().getVideoChannel().disconnect();
        AppHolder.getNetworkService().getAudioChannel().disconnect();
        AppHolder.getHttpServerFactory().release();
        AppHolder.getNetworkService().getUdpService().disconnect();
        AppHolder.getNetworkService().getControlConnection().close();
        // removeObserver runs before the static reference is cleared, so the shared logic stops
        // observing before it is dropped.
        if (AVActivity.sharedLogic != null) {
            AVActivity.sharedLogic.removeObserver();
            AVActivity.sharedLogic = null;
        }
    }
    //endregion

    //region state
    private boolean isFromQuickShare() {
        // Reads the from_quick_share extra; onCreate lets a non-root instance live when it is set.
        return this.getIntent() != null && this.getIntent().getBooleanExtra("from_quick_share", false);
    }

    /**
     * The isHeld check matters because releasing a wake lock that is not held makes WakeLock
     * throw.
     */
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
    //endregion

    //region lifecycle & public methods
    public MenuFragment getMenuFragment() {
        // Can be null after a restore that did not find the menu fragment under its saved tag.
        return menuFragment;
    }

    /**
     * Calls removeObserver before dropping the entry. Classes not in the map are ignored, so a
     * second call for the same class does nothing.
     */
    public void unregisterLogic(Class<? extends LifecycleObserver> logicCls) {
        String clsName = logicCls.getName();
        if (logics.containsKey(clsName)) {
            logics.get(clsName).removeObserver();
            logics.remove(clsName);
        }
    }

    /**
     * Runnable passed to the media error dialog in showMediaPlayError; when run, it posts the AV
     * exit action on the EventBus.
     */
    private Runnable createAvExitRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().post(
                        new DataAction("AVLogic.action_av_exit")
                );
            }
        };
    }

    /**
     * Unregisters the same six logic classes that registerLogics registers.
     */
    private void unregisterLogics() {
        unregisterLogic(DocumentLogic.class);
        unregisterLogic(ScreenLogic.class);
        unregisterLogic(DeviceLogic.class);
        unregisterLogic(ConnectServerLogic.class);
        unregisterLogic(CommonLogic.class);
        unregisterLogic(HeartbeatLogic.class);
    }

    @NonNull
    private SpannableString buildUnactiveTipText(String tip, String tip2) {
        // Joins both tips with a newline and makes only the second one clickable. start skips the
        // first tip and the newline: for tip "Ab" and tip2 "Cd", the text "Ab\nCd" has length 5
        // and the span covers indices 3 to 5.
        SpannableString spannableString = new SpannableString(tip + "\n" + tip2);
        int start = tip.length() + 1;
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull android.view.View widget) {
                // The click can come only from the shown dialog, and by then outOfRangeDialog has
                // been assigned.
                outOfRangeDialog.dismiss();
                menuFragment.showPurchaseGuide();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the default link drawing of ClickableSpan and forces an underline on top.
                ds.setUnderlineText(true);
            }
        }, start,
                spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Returns the UI to the connect panel first, then closes the network channels and resets the
     * media and document helpers.
     */
    private void resetAll() {
        Logger.info(TAG, "reset");
        showConnectScreen();
        // 清除之前建立Socket连接
        releaseSocket();
        releaseModules();
    }
    //endregion

    //region fragment
    // 初始化ConnectFragment和MenuFragment
    private void restoreFragments(Bundle savedInstanceState) {
        // With a saved state, reuses the fragments found under the saved tags and sets the connect
        // fragment's listeners again, because a recreated fragment has none of its own. Without a
        // saved state, creates both fragments, clears the connected flag and closes any leftover
        // channels.
        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState != null) {
            connectFragmentTag =
                    savedInstanceState.getString(connectFragmentKey);
            menuFragmentTag =
                    savedInstanceState.getString(menuFragmentKey);
            Fragment cf = fragmentManager.findFragmentByTag(connectFragmentTag);
            if (cf instanceof ConnectFragment) {
                connectFragment = (ConnectFragment) cf;
                connectFragment.setOnConnectListener(this);
                connectFragment.setServerCallback(this);
            } else {
                Logger.warn(TAG,
                        "cannot find connectFragment on savedInstanceState: " +
                                connectFragmentTag);
            }
            Fragment mf = fragmentManager.findFragmentByTag(menuFragmentTag);
            if (mf instanceof MenuFragment) {
                menuFragment = (MenuFragment) mf;
            } else {
                Logger.warn(TAG,
                        "cannot find menuFragment on savedInstanceState: " +
                                menuFragmentTag);
            }
        } else {
            connectFragment = ConnectFragment.newInstance();
            connectFragment.setOnConnectListener(this);
            connectFragment.setServerCallback(this);
            // 初始化链接标记
            AppConfig.getInstance().setConnected(false);
            Logger.info(TAG, "ConnectFragment newInstance");
            // 清除之前建立Socket连接
            releaseSocket();
            menuFragment = MenuFragment.newInstance();
        }
        attachFragments();
        // After a restore while still connected, the menu becomes the visible panel and the
        // control button is shown. In every other case the menu is hidden and the connect panel
        // stays.
        if (savedInstanceState != null && AppConfig.getInstance().isConnected()) {
            connectControlView.setVisibility(View.VISIBLE);
            setControlShownTag();
            FragmentUtils.hide(fragmentManager, connectFragment);
            connectFragmentVisible = false;
            updateConnectFragmentUi();
            if (AppConfig.getInstance().isScanSupported()) {
                topBarRightView.setVisibility(View.INVISIBLE);
            }
            menuFragment.setVisible(true);
        } else {
            FragmentUtils.hide(fragmentManager, menuFragment);
            if (AppConfig.getInstance().isScanSupported()) {
                topBarRightView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With the connect panel visible, it sets white icon drawables and animates the title to
     * white. With the menu visible, it sets black drawables, animates the title to the main text
     * color, and resets the icon color filters to 0 when the animation ends.
     */
    private void updateConnectFragmentUi() {
        Logger.info(TAG, "onConnectFragmentChange:" + connectFragmentVisible);
        if (connectFragmentVisible) {
            // TopBar icon颜色设置为白色
            settingsBadge.setIconDrawable(getResources().getDrawable(R.drawable.settings_icon));
            deviceBadge.setIconDrawable(getResources().getDrawable(R.drawable.icon_device));
            animateTextColor(R.color.main_text_color, R.color.white,
                    null);
        } else {
            settingsBadge.setIconDrawable(getResources().getDrawable(R.drawable.settings_icon_black));
            deviceBadge.setIconDrawable(getResources().getDrawable(R.drawable.icon_device_black));
            animateTextColor(R.color.white,
                    R.color.main_text_color,
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            settingsBadge.setIconColorFilter(0);
                            deviceBadge.setIconColorFilter(0);
                            connectControlView.setColorFilter(0);
                        }
                    });
        }
    }

    @Override
    public void onTransitionEnd(boolean visible) {
        // Once a transition ends with visible false, the menu fragment is made visible again. This
        // pairs with onTransitionStart, which hides the menu when visible is true.
        if (menuFragment != null && !visible) {
            menuFragment.setVisible(true);
        }
    }

    @Override
    public void onTransitionStart(boolean visible) {
        // When a transition starts with visible true, the menu is hidden and the connect fragment
        // is told its panel is entering.
        if (menuFragment != null && visible) {
            menuFragment.setVisible(false);
        }
        if (connectFragment != null && visible) {
            connectFragment.onPanelEnter();
        }
    }
    //endregion

    //region observer registration
    @Override
    public void registerObserver() {
        // Subscriptions go into the base class's disposables. The update subscription is made
        // before checkUpdate(true) runs through the IUpdater service found by ARouter, so update
        // actions posted from that check already have a subscriber.
        super.registerObserver();
        Consumer<ActionEvent> consumer;
        Consumer<DeviceActionEvent> deviceConsumer;

        // 注册升级Page响应事件
        disposables.add(EventBus.observable(UpdateAction.class, new String[]{
                "UpdateLogic.action_show_update_dialog",
                "UpdateLogic.action_dismiss_update_hint",
                "UpdateLogic.action_show_update_hint"})
                .subscribe(this::onUpdateAction));
        ARouter.getInstance().navigation(IUpdater.class).checkUpdate(true);

        // 注册服务异常提示事件
        deviceConsumer = new Consumer<DeviceActionEvent>() {
            @Override
            public void accept(DeviceActionEvent action) throws Exception {
                // check_request passes its object to handleDeviceCheck. state_abnormal releases
                // the menu's resources and shows arg2 as a toast.
                String id = action.getAction();
                switch (id) {
                    case "DeviceLogic.action_check_request":
                        handleDeviceCheck(action.getObj());
                        break;
                    case "DeviceLogic.action_state_abnormal":
                        if (menuFragment != null) {
                            menuFragment.releaseResources();
                        }
                        ToastUtils.show(MainActivity.this, action.getArg2());
                        break;
                    default:
                        break;
                }
            }
        };
        disposables.add(EventBus.observable(DeviceActionEvent.class, new String[]{
                "DeviceLogic.action_check_request",
                "DeviceLogic.action_state_abnormal"})
                .subscribe(deviceConsumer));

        // 注册激活授权提示事件
        consumer = new Consumer<ActionEvent>() {
            @Override
            public void accept(ActionEvent action) throws Exception {
                String id = action.getAction();
                switch (id) {
                    // The object is a grant flag: true sets server state 2 and shows the device
                    // entry with its guide, and false resets the connection UI.
                    case "ConnectServerLogic.action_server_grant":
                        handleServerGrant((Boolean) action.getObj());
                        break;
                    case "ConnectServerLogic.action_exit_grant":
                        resetConnectionUi();
                        break;
                    case "ConnectServerLogic.server_locked_state_toast":
                        // The locked hint appears only while the server state reports authorized.
                        if (AppHolder.getServerState().isAuthorized()) {
                            ToastUtils.show(MainActivity.this, getString(R.string.lock_mode_locked_hint));
                        }
                        break;
                    case "ConnectServerLogic.action_logout":
                        finish();
                        break;
                    case "ConnectServerLogic.action_server_response_success":
                        // 动态更新产品变种
                        String flavor = AppConfig.getInstance().getFlavor();
                        Logger.info(TAG,
                                "Response success flavor:" + flavor + " " + MainActivity.this.hashCode());
                        flavorInterceptor.updateFlavor(flavor);
                        pushManager.fetchMessage();
                        break;
                    default:
                        break;
                }
            }
        };

        disposables.add(EventBus.observable(ActionEvent.class, new String[]{
                "ConnectServerLogic.action_server_grant",
                "ConnectServerLogic.action_exit_grant",
                "ConnectServerLogic.server_locked_state_toast",
                "ConnectServerLogic.action_logout",
                "ConnectServerLogic.action_server_response_success"})
                .subscribe(consumer));


        // 注册媒体播放错误事件
        disposables.add(EventBus.observable(AvAction.class, new String[]{"AVLogic.server_error"})
                .subscribe(new Consumer<AvAction>() {
                    @Override
                    public void accept(AvAction action) throws Exception {
                        // showMediaPlayError shows nothing unless the activity is resumed.
                        showMediaPlayError();
                    }
                }));

        // 注册切换到后台事件
        disposables.add(EventBus.observable(ScreenProjectionAction.class,
                new String[]{"ScreenProjectionLogic.action_move_task_back"})
                .subscribe(this::onMoveTaskBackAction));

        // 注册快速分享事件
        disposables.add(EventBus.observable(QuickShareAction.class, new String[]{"quick_intent"})
                .subscribe(this::onQuickShareAction));

        // 注册连接的服务端未激活事件
        disposables.add(
                EventBus.observable(ScreenProjectionAction.class,
                        new String[]{"ScreenProjectionLogic.action_server_not_active"})
                        .subscribe(this::onServerNotActiveAction));
    }
    //endregion

    //region animation
    private void animateTextColor(int from, int to, AnimatorListenerAdapter listener) {
        ValueAnimator valueAnimator = null;
        // Skips the animation, and its listener with it, when the title already has the target
        // color, so repeated calls with the same target do nothing.
        if (titleView.getCurrentTextColor() == getResources().getColor(to)) {
            Logger.info(TAG, "Already in target color, just return.");
            return;
        }
        // 颜色动画
        valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), getResources().getColor(from),
                getResources().getColor(to));
        // The duration is read from the transition_animation_duration integer resource, and the
        // color moves linearly between the two resource colors.
        valueAnimator.setDuration(
                getResources().getInteger(R.integer.transition_animation_duration));
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(this::updateTitleColor);
        if (listener != null) {
            valueAnimator.addListener(listener);
        }
        valueAnimator.start();
    }

    private void updateTitleColor(ValueAnimator animation) {
        // ArgbEvaluator yields packed ARGB ints. Each frame applies the same value to the title,
        // both badge icons and the control button.
        int animatedValue = (int) animation.getAnimatedValue();
        titleView.setTextColor(animatedValue);
        settingsBadge.setIconColorFilter(animatedValue);
        deviceBadge.setIconColorFilter(animatedValue);
        connectControlView.setColorFilter(animatedValue);
    }
    //endregion

    //region misc
    // 隐私政策拒绝
    private void finishOnNegativeClick(DialogInterface dialog, int which) {
        finish();
    }

    // 定位说明允许
    private void acceptLocationNotice(DialogInterface dialog, int which) {
        saveLocationNoticeChoice(true);
    }

    // 隐私政策弹窗消失
    private void handleLocationDialogDismiss(DialogInterface dialog) {
        // 检查定位权限
        checkLocationPermissionState();
    }

    private void startConnectedService() {
        // Uses startForegroundService, so on Android 8 and later ConnectedService has to call
        // startForeground soon after it starts.
        Intent intent = new Intent(this, ConnectedService.class);
        ContextCompat.startForegroundService(this, intent);
    }

    private void checkDnsResolution() {
        // Runs on the thread started in onActivatedChanged because InetAddress.getByName blocks;
        // any failure is only logged.
        String s = "https://order-pay.vendor.example/mobile/function";
        try {
            InetAddress.getByName(s);
        } catch (Exception e) {
            Logger.warn(TAG, "dns parse " + s + " error\n" + e.getMessage());
        }
    }

    private void showConnectScreen() {
        // Hides the control button, shows the scan button where scanning is supported, and
        // releases the menu's resources before the panels switch.
        connectControlView.setVisibility(View.GONE);
        if (AppConfig.getInstance().isScanSupported()) {
            topBarRightView.setVisibility(View.VISIBLE);
        }
        menuFragment.releaseResources();
        // Brings the connect fragment back and hides the menu.
        // setNeedReset(true) tells the fragment to clear its previous connection state.
        FragmentUtils.addOrShow(R.id.activity_content, fragmentManager, connectFragment);
        connectFragmentVisible = true;
        updateConnectFragmentUi();
        connectFragment.setNeedReset(true);
        menuFragment.setVisible(false);
        unactivatedTipView.setVisibility(android.view.View.GONE);
    }

    private void handleServerGrant(boolean grant) {
        if (grant) {
            AppHolder.getServerState().setServerState(2);
            deviceBadge.setVisibility(View.VISIBLE);
            showDeviceBadgeGuide();
        } else {
            resetConnectionUi();
        }
    }

    // 检查定位权限状态
    private void checkLocationPermissionState() {
        // On Android 8 and later, a run without fine location whose notice was never shown
        // displays the notice dialog. Otherwise it goes straight to checkLocationPermissions with
        // the choice saved from that notice; for example, an earlier decline leaves
        // location_notice_turn_on false, so only storage or nearby Wi-Fi permissions are asked
        // for.
        boolean granted = (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
        boolean noticeShown = PreferenceUtil.getBoolean("location_notice_show");
        Logger.info(TAG, "handlePermission granted:" + granted + " isNoticeShow:" + noticeShown);
        if (DeviceUtils.isAndroid8OrLater() && !granted && !noticeShown) {
            // 定位权限没有申请过弹出说明弹窗
            showLocationNoticeDialog();
        } else {
            // 检查存储权限、WIFI相关权限
            checkLocationPermissions(PreferenceUtil.getBoolean("location_notice_turn_on"));
        }
    }

    private void onPermissionDialogDismiss(DialogInterface dialog) {
        // 此处需要检查定位权限状态
        checkLocationPermissionState();
    }

    /**
     * The dismiss handlers of the consent dialogs each end the chain at the same location
     * permission check.
     */
    private void onUepChangeDialogDismiss(DialogInterface dialog) {
        checkLocationPermissionState();
    }

    private void onUserExperienceDialogDismiss(DialogInterface dialog) {
        checkLocationPermissionState();
    }

    private void handleDeviceCheck(Object... args) {
        // args[0] must be a Boolean. True clears the badge and the pending flag; false shows the
        // badge and sets devicePending, so onResume shows the badge again.
        boolean isRequest = (boolean) args[0];
        if (isRequest) {
            clearDevicePending();
        } else {
            deviceBadge.showBadge();
            devicePending = true;
        }
    }

    private void handleNfcIntent(Intent intent) {
        // Only NDEF_DISCOVERED intents are read. The NfcInfo observer is added once, guarded by
        // hasObservers, so intents from onCreate and onNewIntent do not add duplicates; the read
        // result comes back through onNfcInfoChanged.
        Logger.info(TAG, "handleNfcTagIfNecessary intent action: " + intent.getAction());
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            if (!viewModel.getShowDialogGuide().hasObservers()) {
                viewModel.getShowDialogGuide().observe(this, this::onNfcInfoChanged);
            }
            viewModel.handleNfcRead(intent, connectFragment);
        }
    }

    private void registerLogics() {
        // Called in onCreate before the views are bound; registerLogic skips classes that are
        // already present.
        registerLogic(ScreenLogic.class);
        registerLogic(DocumentLogic.class);
        registerLogic(DeviceLogic.class);
        registerLogic(ConnectServerLogic.class);
        registerLogic(CommonLogic.class);
        registerLogic(HeartbeatLogic.class);
    }

    private void saveLocationNoticeChoice(boolean turnOn) {
        // Requests the permissions first, then records that the notice was shown and which choice
        // was made; checkLocationPermissionState reads both on later runs.
        checkLocationPermissions(turnOn);
        PreferenceUtil.putBoolean("location_notice_show", true);
        PreferenceUtil.putBoolean("location_notice_turn_on", turnOn);
    }

    private void initPushManager() {
        // The flavor interceptor starts with an empty flavor and is updated when
        // ConnectServerLogic reports a successful server response; the platform interceptor is
        // fixed to android. Both interceptors are added before the first fetch, which runs at
        // once.
        pushManager = new PushDialogManager(this, AppHolder.getInstance().getConfig().isPushMessageDebug());
        flavorInterceptor = new FlavorInterceptor("");
        pushManager.addInterceptor(new PlatformInterceptor("android"));
        pushManager.addInterceptor(flavorInterceptor);
        pushManager.fetchMessage();
    }

    private void resetConnectionUi() {
        // Server state becomes 1 in demo mode and 0 otherwise. The device list is cleared, the
        // device entry is hidden (updateGrantState hides it for any value but 1), the stream state
        // is set to 1, the guide popup is dropped and the pending badge is cleared.
        if (AppHolder.getInstance().getConfig().isDemoMode()) {
            AppHolder.getServerState().setServerState(1);
        } else {
            AppHolder.getServerState().setServerState(0);
        }
        AppHolder.getDeviceManager().clear();
        deviceBadge.setVisibility(View.GONE);
        updateGrantState(2);
        AppConfig.getInstance().setStreamState(1);
        if (guidePopup != null) {
            guidePopup.dismiss();
            guidePopup = null;
        }
        clearDevicePending();
    }

    // 申请定位、WIFI、存储权限
    private void checkLocationPermissions(boolean needAccessFineLocation) {
        // Builds the list by platform version, keeps only the permissions not yet granted, and
        // sends one request under REQUEST_CODE_LOCATION; nothing is requested when all are held.
        // Example: on Android 13 with needAccessFineLocation true, it asks for fine location,
        // coarse location and nearby Wi-Fi devices, and not for storage writing, which is added
        // only below Android 10.
        Logger.info(TAG, "checkLocationPermission " + needAccessFineLocation);
        List<String> permissionList = new ArrayList<>();
        if (DeviceUtils.isAndroid8OrLater() && needAccessFineLocation) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionList.add(Manifest.permission.NEARBY_WIFI_DEVICES);
        }

        List<String> unGranted = new ArrayList<>();
        for (String permission : permissionList) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                unGranted.add(permission);
            }
        }

        if (!unGranted.isEmpty()) {
            // 需要申请还没有被允许的权限
            String[] permissions = unGranted.toArray(new String[]{});
            Logger.info(TAG, "checkLocationPermission unGranted:" + Arrays.toString(permissions));
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_LOCATION);
        }
    }

    private void recordConnectStats() {
        // Ends the running-time event and records first use on every call. The connecting duration
        // is reported only once per connection, because connectStartTime goes back to 0 after use.
        StatisticsUtil.endTimedEvent("client_push_screen_running_time");
        ModelStore.getInstance().record("client_first_use_function");
        if (connectStartTime != 0) {
            StatisticsUtil.onEventDuration("client_connect_connecting_time", connectStartTime);
            connectStartTime = 0;
        }
    }

    private void checkLocationMode() {
        // Called from every onStart. On Android 8 and later with location mode off, it shows a
        // dialog linking to the location settings once per instance. The else log line also
        // appears on older versions.
        if (DeviceUtils.isAndroid8OrLater() && !locationDialogShown) {
            boolean locationEnabled = DeviceUtils.isLocationModeEnabled();
            Logger.info(TAG, "checkLocationModeDialog:" + locationEnabled);
            if (!locationEnabled) {
                new CustomDialog.CustomDialogBuilder(this)
                        .setTitle(R.string.location_mode_title).setMessage(R.string.location_mode_msg)
                        .setCancelable(true)
                        .setNegativeButton(R.string.cancel, MainActivity::ignoreDialogClick)
                        .setPositiveButton(R.string.go_settings_open, this::openLocationSettings)
                        .create()
                        .show();
                locationDialogShown = true;
            }
        } else {
            Logger.info(TAG, "Already show location mode dialog.");
        }
    }

    private void openLocationSettings(DialogInterface dialog, int which) {
        DeviceUtils.openLocationSettings(this);
    }

    // 激活状态更改回调
    private void onActivatedChanged(Boolean activated) {
        // Ignored entirely when membership is disabled. Otherwise the tip bar is visible only
        // while not activated, and in that case a name lookup runs on a new thread.
        if (!AppConfig.getInstance().isMembershipEnabled()) {
            return;
        }
        if (activated) {
            unactivatedTipView.setVisibility(android.view.View.GONE);
        } else {
            unactivatedTipView.setVisibility(android.view.View.VISIBLE);
            new WebView(this).getSettings().setJavaScriptEnabled(true);
            new Thread(this::checkDnsResolution).start();
        }
    }

    private void showDeviceBadgeGuide() {
        // Each call creates a new popup and keeps it in guidePopup, so resetConnectionUi and
        // dismissGuideOnStop can dismiss it.
        guidePopup = new GuidePopupWindow(this);
        guidePopup.showAt(deviceBadge);
    }

    private void setControlShownTag() {
        // Uses the same value for the tag and the content description; onKeyDown compares only the
        // tag.
        connectControlView.setTag(SHOW_TAG);
        connectControlView.setContentDescription(SHOW_TAG);
    }

    private void showMediaPlayError() {
        if (resumed) {
            DialogUtils.showMessageDialog(this, R.string.media_play_error,
                    createAvExitRunnable());
        }
    }

    private void onNfcInfoChanged(NfcInfo nfcInfo) {
        // The ethernet warning takes precedence. The hotspot dialog appears only when the show
        // flag is set and WifiUtils reports the phone not connected to that SSID.
        Logger.info(TAG, "nfcInfo: " + nfcInfo);
        // 如果以太网已经开启，则直接提示用户
        if (nfcInfo.getWarnForEth()) {
            showEthernetWarning();
        } else if (nfcInfo.getShowDialog()
                && !WifiUtils.withContext(this).isWifiConnected(nfcInfo.getSsid())) {
            showHotspotDialog(nfcInfo.getSsid(), nfcInfo.getPassword());
        }
    }

    private void releaseModules() {
        // Resets the media and document helper singletons when the connection is torn down in
        // resetAll.
        MediaHelper.getInstance().reset();
        com.renvivex.swstclient.module.document.helper.DocumentHelper.getInstance().reset();
    }

    @Override
    public void onServerDisconnect(String info) {
        // The UI reset is posted with runOnUiThread, while recordConnectStats runs at once on the
        // calling thread. Inside the posted block, the connect fragment is reset only after
        // disconnectFromServer, then shows the info text and restarts discovery.
        Logger.info(TAG, "onServerDisconnect");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                disconnectFromServer();
                connectFragment.resetConnectState();
                connectFragment.showDisconnectTip(info);
                connectFragment.restartDiscovery();
            }
        });
        // Record connect stats for disconnect from server
        recordConnectStats();
    }

    private void disconnectFromServer() {
        // Stops ConnectedService and cancels any pending MSG_SHOW_MENU, so a delayed menu switch
        // from onConnected cannot show the menu after the disconnect. The view model is told last,
        // after the UI and wake lock are reset.
        Logger.info(TAG, "onDisconnectAction==");
        stopService(new Intent(MainActivity.this, ConnectedService.class));
        handler.removeMessages(MSG_SHOW_MENU);
        // 初始化链接标记
        AppConfig.getInstance().setConnected(false);
        resetAll();
        releaseWakeLock();
        resetConnectionUi();
        viewModel.disconnectFromServer();
    }

    /**
     * 1 granted, 2 not granted: the device entry shows only for a granted phone.
     */
    private void updateGrantState(int state) {
        deviceBadge.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
    }

    private void clearDevicePending() {
        deviceBadge.hideBadge();
        devicePending = false;
    }

    // 链接结果
    @Override
    public void onConnected(boolean isDelay) {
        // Only the first call per connection sets the connected flag, schedules the menu and
        // stamps connectStartTime. A repeated call logs a warning but still runs the service,
        // power save and view model steps below.
        Logger.info(TAG, "onConnected delayShowMenu = " + isDelay);
        if (!AppConfig.getInstance().isConnected()) {
            // 标志已经连接到服务器
            AppConfig.getInstance().setConnected(true);
            if (isDelay) {
                handler.sendEmptyMessageDelayed(MSG_SHOW_MENU,
                        showMenuDelayMillis);
            } else {
                handler.sendEmptyMessage(MSG_SHOW_MENU);
            }
            connectStartTime = SystemClock.elapsedRealtime();
        } else {
            Logger.warn(TAG, "has already connected");
        }
        // On Android 13 and later, a missing notification permission defers the service start to
        // onRequestPermissionsResult. On earlier versions the service starts whatever the check
        // returned.
        if (!checkNotificationPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermissionPending = true;
        } else {
            startConnectedService();
        }
        PowerSaveManager.startPowerSaveIntent(this);
        viewModel.connectedToServer();
        // The launch intent is handed to quick share handling again, now with connected set to
        // true.
        viewModel.handleQuickShare(this, getIntent(), true);
    }

    @Override
    public void onDisconnect() {
        // Replaces the connect fragment with a new one wired to this activity, then tears down the
        // connection, records stats and ends the statistics session. The scan button made
        // invisible here is shown again by showConnectScreen when scanning is supported.
        Logger.info(TAG, "onDisconnect");
        if (AppConfig.getInstance().isScanSupported()) {
            topBarRightView.setVisibility(View.INVISIBLE);
        }
        AppConfig.getInstance().onDisconnected();
        FragmentUtils.remove(fragmentManager, connectFragment);
        connectFragmentVisible = false;
        connectFragment = ConnectFragment.newInstance();
        connectFragment.setOnConnectListener(this);
        connectFragment.setServerCallback(this);
        // The old connectFragment is removed and a new one is wired before disconnectFromServer().
        // That way resetAll() → showConnectScreen() adds and shows the new instance.
        disconnectFromServer();
        recordConnectStats();

        StatisticsUtil.endSession();
    }
    //endregion

    //region view callbacks
    @Override
    public void onConnectStateChanged(boolean connectVisible) {
        // The scan button is visible only when the fragment reports its connect view as visible,
        // the connect panel is on screen, and no connection exists.
        if (AppConfig.getInstance().isScanSupported()) {
            topBarRightView.setVisibility(
                    connectVisible && connectFragmentVisible && !AppConfig.getInstance().isConnected() ? View.VISIBLE : View.GONE);
        }
    }

    private void toggleConnectPanel() {
        connectFragment.togglePanel();
    }

    @Override
    public void onClick(View v) {
        // The scan entry starts the QR scanner only when the camera permission is held; otherwise
        // the permission callback starts it. Settings receives, as key_show_hint, whether the
        // update badge is showing.
        switch (v.getId()) {
            case R.id.connect_control_imageView:
                toggleConnectPanel();
                break;
            case R.id.device_imageView:
                ScreenLauncher.openDeviceList();
                StatisticsUtil.onEvent("client_enter_device_list");
                break;
            case R.id.ic_top_bar_right:
                if (checkCameraPermission()) {
                    QRCodeScannerActivity.startForResult(this, REQUEST_CODE_LOCATION);
                }
                break;
            // 设置入口
            case R.id.ic_settings:
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                intent.putExtra("key_show_hint", settingsBadge.isBadgeShown());
                startActivity(intent);
                StatisticsUtil.onEvent("client_settings_use");
                break;
            default:
                break;
        }
    }
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so that finish is allowed. A second instance that is neither
        // the task root nor from quick share clears shouldDisconnectOnFinish before finishing, so
        // its releaseResources leaves the root instance's connection alone.
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate");
        if (!isTaskRoot() && !isFromQuickShare()) {
            Logger.info(TAG, "isn`t task root");
            shouldDisconnectOnFinish = false;//设置为false，finish时不释放资源
            finish();
            return;
        }
        viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(MainViewModel.class);
        // NFC开启前台模式
        NfcApi.getScreenNfc().makeActivityEnableForeground(this);
        AppConfig.getInstance().setMainActivityAlive(true);
        // setContentView must come before bindViews, and bindViews before initFragmentsFrom,
        // because restoring the fragments updates the top bar views.
        setContentView(R.layout.activity_main);
        registerLogics();
        viewModel.registerNetworkMonitor();
        // 初始化控件
        bindViews();
        // 初始化ConnectFragment
        initFragmentsFrom(savedInstanceState);
        // The wake lock is created here but acquired only in onStop while connected.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock =
                pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ":ScreenShareWakeLock");
        released = false;
        UserExperienceUtil.loadVersions();
        // Overseas builds use the first-run consent chain with its agreement update step; other
        // builds use checkStartupDialogs.
        if (RegionConfig.isOverseas()) {
            showFirstRunDialog();
        } else {
            checkStartupDialogs();
        }
        // 初始化消息推送
        initPushManager();
        AppConfig.getInstance().setForeground(true);
        Logger.info(TAG, "Init correct width and height:" + DeviceUtils.getCachedScreenWidth() + " - " +
                DeviceUtils.getCachedScreenHeight());
        // 处理快速分享相关Intent
        handleQuickShareIntent(this.getIntent());
        // The launch intent goes through both quick share and NFC handling; later intents reach
        // onNewIntent, which handles only NFC.
        handleNfcIntent(this.getIntent());
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy:");
        // releaseResources only logs here if finish already completed the teardown. The alive flag
        // is cleared last, after super.onDestroy.
        releaseResources();
        releaseWakeLock();
        super.onDestroy();
        AppConfig.getInstance().setMainActivityAlive(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never finishes this activity. When connected with the control tag still HIDE_TAG,
        // it shows the menu; in every other case the task moves to the background. Returning true
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (connectControlView.getTag().equals(HIDE_TAG) && AppConfig.getInstance().isConnected()) {
                showMenuPanel();
            } else {
                moveTaskToBack(false);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNfcIntent(intent);
    }

    private void showMenuPanel() {
        // Hides the connect fragment, switches the top bar colors, shows the menu with the
        // fragment show and hide animators, and tags the control as shown, so Back no longer
        // reopens the menu.
        if (AppConfig.getInstance().isScanSupported()) {
            topBarRightView.setVisibility(View.INVISIBLE);
        }
        FragmentUtils.hide(fragmentManager, connectFragment);
        connectFragmentVisible = false;
        updateConnectFragmentUi();
        FragmentUtils.showWithAnimation(R.id.activity_content, fragmentManager, menuFragment,
                R.animator.framgment_show, R.animator.framgment_hide);
        setControlShownTag();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsUtil.onPause(this);
        // Foreground NFC dispatch is turned off here and turned on again in onResume, because the
        // platform allows it only while the activity is resumed.
        NfcApi.getScreenNfc().disableForegroundDispatch(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first result of each request is checked. For location the result is only
        // logged; camera starts the scanner; storage starts the pending document intent;
        // notification starts the service only if onConnected deferred it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_LOCATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.info(TAG, "PERMISSION_GRANTED");
                } else {
                    Logger.info(TAG, "NOT PERMISSION_GRANTED");
                }
                break;
            case REQUEST_CODE_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    QRCodeScannerActivity.startForResult(this, REQUEST_CODE_LOCATION);
                } else {
                    ToastUtils.show(this, getResources().getString(R.string.camera_permission_tips), Toast.LENGTH_SHORT);
                }
                break;
            case REQUEST_CODE_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingIntent != null) {
                        startActivity(pendingIntent);
                    }
                } else {
                    ToastUtils.show(this, getResources().getString(R.string.storage_permission_tips), Toast.LENGTH_SHORT);
                }
                break;
            case REQUEST_CODE_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (notificationPermissionPending) {
                        startConnectedService();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        NfcApi.getScreenNfc().makeActivityEnableForeground(this);
        NfcApi.getScreenNfc().enableForegroundDispatch(this);
        StatisticsUtil.onResume(this);
        // The device entry and badge are restored from shared state: the server state in AppHolder
        // and the static devicePending flag.
        if (AppHolder.getServerState().isAuthorized()) {
            deviceBadge.setVisibility(View.VISIBLE);
        }
        if (devicePending) {
            deviceBadge.showBadge();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the fragment tags that restoreFragments looks up after recreation.
        outState.putString(connectFragmentKey, connectFragmentTag);
        outState.putString(menuFragmentKey, menuFragmentTag);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returning to the foreground releases the wake lock taken in onStop.
        releaseWakeLock();
        checkLocationMode();
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
        // Holds the partial wake lock only while connected, which keeps the CPU running in the
        // background; the guide popup may be dismissed at the same time.
        if (AppConfig.getInstance().isConnected()) {
            // 在后台，且已连接上屏端，则获取唤醒锁
            wakeLock.acquire();
            dismissGuideOnStop();
        }
    }

    private Unit onDocumentDataChanged(Intent intent) {
        // Listener for MainViewModel's document data. It starts the intent at once when storage
        // reading is allowed; otherwise it keeps the intent in pendingIntent until the permission
        // result arrives. It returns null to satisfy the Kotlin function type's Unit result.
        Logger.info(TAG, "doc data change");
        if (checkStoragePermission(REQUEST_CODE_STORAGE)) {
            startActivity(intent);
            pendingIntent = null;
        } else {
            pendingIntent = intent;
        }
        return null;
    }

    private void onUnactivatedTipClick(android.view.View view) {
        menuFragment.showPurchaseGuide();
    }

    private static void ignoreDialogClick(DialogInterface dialog, int which) {
        /* do nothing */
    }

    private void handleQuickShareIntent(Intent intent) {
        // Installs the document listener once, resets the view model, and passes the intent
        // together with the current connection flag.
        if (viewModel.getDocListener() == null) {
            viewModel.setDocListener(this::onDocumentDataChanged);
        }
        viewModel.reset();
        boolean isConnected = AppConfig.getInstance().isConnected();
        viewModel.handleQuickShare(this, intent, isConnected);
    }

    // 直接finish activity
    private void finishOnDialogClick(DialogInterface dialog, int which) {
        finish();
    }

    private void onUpdateDialogConfirm(View v) {
        // Opens the app store and records the UPDATE choice for the update popup.
        Logger.info("Fun-Update", "click update dialog positive button, navigate to play store");
        VersionUtil.openAppStore(this);
        StatisticsUtil.onEvent("client_version_update",
                "popup_selection",
                "UPDATE");
    }

    private void onUpdateAction(UpdateAction event) throws Exception {
        // The show and dismiss hint actions toggle the settings badge, which the settings entry
        // passes on as key_show_hint. The dialog action expects a PlayAppInfo in getObj.
        String action = event.getAction();
        if ("UpdateLogic.action_show_update_hint".equals(action)) {
            settingsBadge.showBadge();
        } else if ("UpdateLogic.action_dismiss_update_hint".equals(action)) {
            settingsBadge.hideBadge();
        } else if ("UpdateLogic.action_show_update_dialog".equals(action)) {
            DialogUtils.showUpdateDialog((PlayAppInfo) event.getObj(), this,
                    this::onUpdateDialogConfirm);
        } else {
            Logger.warn(TAG, "unhandled action: " + action);
        }
    }

    private void onMoveTaskBackAction(ScreenProjectionAction action) throws Exception {
        moveTaskToBack(false);
    }

    private void onQuickShareAction(QuickShareAction action) throws Exception {
        // Brings this task to the front together with the home stack, releases the menu's
        // resources, closes every activity above the root, and then restarts quick share handling
        // for the new intent.
        Logger.info(TAG, "receive quick share data");
        ActivityManager mActivityManager =
                (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        mActivityManager.moveTaskToFront(getTaskId(),
                ActivityManager.MOVE_TASK_WITH_HOME);
        if (menuFragment != null) {
            menuFragment.releaseResources();
        }
        ActivityLifeUtil.INSTANCE.clearActivitiesButRoot();
        viewModel.reset();
        viewModel.handleQuickShare(this, action.intent, AppConfig.getInstance().isConnected());
    }

    // 服务器未激活检验结果
    private void onServerNotActiveAction(ScreenProjectionAction action) throws Exception {
        showOutOfRangeDialog();
    }

    private static void ignoreHotspotClick(DialogInterface dialog, int which) {
        /* do nothing */
    }

    private void openWifiSettings(DialogInterface dialog, int which) {
        // Opens the system Wi-Fi settings in a new task through IntentUtils.startActivitySafely.
        Logger.info(TAG, "go settings open");
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentUtils.startActivitySafely(this, intent);
    }

    private void declineLocationNotice(DialogInterface dialog, int which) {
        saveLocationNoticeChoice(false);
    }

    private void checkUserExperienceDialogOnDismiss(DialogInterface dialog) {
        checkUserExperienceDialog();
    }

    private void onLocationDialogCancel(DialogInterface dialog) {
        // 此处需要检查定位权限状态
        checkLocationPermissionState();
    }

    // 隐私政策不允许
    private void finishOnDialogCancel(DialogInterface dialog, int which) {
        finish();
    }
    //endregion

    //region public api
    @Override
    protected View getTopBarView() {
        return this.findViewById(R.id.top_bar);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only scanner results with result code 2 are handled. The pin is the text after the last
        // pinCodeQuery: for "x?pinCode=123456" the marker starts at index 1, pinOffset is 10, and
        // the pin is "123456". A result without the marker, or with nothing after it, is dropped.
        if (requestCode == REQUEST_CODE_LOCATION && resultCode == 2) {
            String mPinCode = data.getStringExtra("scanner_result");
            if (!TextUtils.isEmpty(mPinCode)) {
                if (mPinCode.contains(pinCodeQuery)) {
                    int terminalIndex = mPinCode.lastIndexOf(pinCodeQuery);
                    int pinOffset = terminalIndex + pinCodeQuery.length();
                    if (mPinCode.length() < pinOffset) {
                        return;
                    }
                    mPinCode = mPinCode.substring(pinOffset);
                } else {
                    return;
                }
                if (TextUtils.isEmpty(mPinCode)) {
                    return;
                }
                Logger.info(TAG, "mPinCode = " + mPinCode);
                ModuleConfig moduleConfig = AppHolder.getInstance().getConfig();
                // Pin length selects the mode: 6 characters clear the advance flag, 9 set it, and
                // any other length leaves the flag as it was; the pin is sent in every case.
                if (mPinCode.length() == 6) {
                    moduleConfig.setAdvance(false);
                } else if (mPinCode.length() == 9) {
                    moduleConfig.setAdvance(true);
                }
                // The pin reaches ConnectFragment through the handler after PIN_CODE_DELAY_MILLIS.
                handler.sendMessageDelayed(handler.obtainMessage(MSG_PIN_CODE, mPinCode),
                        PIN_CODE_DELAY_MILLIS);
            }
        }
    }

    @Override
    public void finish() {
        Logger.info(TAG, "finish");
        // releaseResources runs before super.finish, so the disconnect happens as soon as
        // finishing starts rather than at onDestroy.
        releaseResources();
        super.finish();
    }

    public void registerLogic(Class<? extends LifecycleObserver> logicCls) {
        // Creates the logic through its no-argument constructor and keys it by class name. An
        // already registered class is skipped, and a class that cannot be instantiated is only
        // logged and left out of the map.
        String clsName = logicCls.getName();
        if (logics.containsKey(clsName)) {
            return;
        }
        try {
            LifecycleObserver observer = logicCls.newInstance();
            logics.put(clsName, observer);
        } catch (InstantiationException e) {
            Logger.warn(TAG, e.getMessage());
        } catch (IllegalAccessException e) {
            Logger.warn(TAG, e.getMessage());
        }
    }
    //endregion
}
