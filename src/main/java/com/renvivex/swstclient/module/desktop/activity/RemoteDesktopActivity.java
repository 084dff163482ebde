/*
 * Runs a remote desktop mirroring session. On create it builds a screen container, sends each
 * packet from the desktop network channel to it for rendering, posts a prepare request on the
 * event bus and starts the presenter. Events from the bus (size, control result, success, timeout,
 * failure, deny, server close, window lock) drive the connecting indicator, the dialogs, the
 * connect-mode manager and the mark bar. The flags hasError and closedByServer decide whether
 * leaving sends a stop request. startTime, set on success, decides whether a duration statistic is
 * logged; teardown runs through finish or finishAndRemoveTask, then onDestroy.
 */
package com.renvivex.swstclient.module.desktop.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import app.AppHolder;

import com.renvivex.swstclient.module.base.activity.BaseActivity;
import com.renvivex.swstclient.module.base.api.connectmode.IConnectModeManager;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.LifecycleObserver;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;
import com.renvivex.swstclient.module.base.component.action.MouseControllerAction;
import com.renvivex.swstclient.module.base.component.action.ActionMessage;
import com.renvivex.swstclient.module.base.component.params.MotionParams;
import com.renvivex.swstclient.module.base.util.AppConstants;
import com.renvivex.swstclient.module.base.util.DeviceUtil2;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.base.util.StatisticsUtil;
import com.renvivex.swstclient.module.base.util.ToastUtils;
import com.renvivex.swstclient.module.desktop.R;
import com.renvivex.swstclient.module.desktop.logic.RemoteDesktopLogic;
import com.renvivex.swstclient.module.desktop.presenter.RemoteDesktopPresenter;
import com.renvivex.swstclient.module.desktop.view.MarkBarView;
import com.renvivex.swstclient.module.desktop.view.RemoteScreenContainer;
import com.renvivex.swstclient.module.desktop.view.RemoteViewCallback;

import obvara.connection.DataPacket;
import obvara.connection.RemoteMessageListener;

import io.reactivex.functions.Consumer;

import io.reactivex.disposables.Disposable;

import observer.ObserverHost;

/**
 * Its RemoteViewCallback methods either pass pen and eraser choices to the mark bar, attach or
 * detach that bar, or end the task.
 */
public class RemoteDesktopActivity extends BaseActivity implements ObserverHost, RemoteViewCallback {
    /**
     * Built by reflection from the app state's logic class, so it is null when createInstance
     * fails; releaseObservers checks for that.
     */
    private LifecycleObserver mirrorLogic;
    private LifecycleObserver desktopLogic;

    private RemoteScreenContainer screenContainer;
    private MarkBarView markBarView;
    private RemoteDesktopPresenter presenter = new RemoteDesktopPresenter(this);

    private long startTime;
    /**
     * Set by the limit, failure and server-deny events and cleared by timeout and success; while
     * true, stopRemoteSession posts no stop request.
     */
    private boolean hasError;
    /**
     * Stays false until the first control result, so that first result never shows a toast; only
     * later results do.
     */
    private boolean controlStatusReported = false;
    /**
     * Result of the most recent control event; together with the bar's attach state it decides
     * mark bar visibility.
     */
    private boolean controlSuccess = false;
    /**
     * Set through setWindowLocked; while true, a timeout event shows no dialog.
     */
    private boolean windowLocked;
    /**
     * Minimum character count that buildPaddedMessage pads failure and timeout text up to.
     */
    private static final int MESSAGE_WIDTH = 30;
    private IConnectModeManager connectModeManager = AppHolder.getConnectModeManager();
    /**
     * Set just before each server-close path finishes, so stopRemoteSession does not send a stop
     * request back for a session the server ended.
     */
    private boolean closedByServer;

    @Override
    protected boolean useDefaultSetup() {
        return false;
    }

    private void logSyncFailure() {
        StatisticsUtil.onEvent("client_desktop_sync_failure");
    }

    private void resetConnectMode() {
        this.connectModeManager.reset();
    }

    /**
     * The stop request goes out only when the session neither failed nor was closed by the server;
     * the connect mode is reset in every case.
     */
    private void stopRemoteSession() {
        if (!hasError && !closedByServer) {
            EventBus.getInstance().post(new ActionMessage<>("RemoteDesktopLogic.stop_request"));
        }
        resetConnectMode();
    }

    /**
     * startTime stays 0 until a success event, so a session that never connected logs no
     * running-time statistic.
     */
    private void releaseSession() {
        stopRemoteSession();
        if (startTime != 0) {
            StatisticsUtil.onEventDuration("client_desktop_sync_running_time", startTime);
        }
    }

    @Override
    public void finish() {
        releaseSession();
        super.finish();
    }

    @Override
    public void finishAndRemoveTask() {
        // The stop statistic is logged only on this exit path, not in finish().
        StatisticsUtil.onEvent("client_desktop_sync_stop");
        releaseSession();
        super.finishAndRemoveTask();
    }

    @Override
    protected void onSetup() {
    }

    private void initLogics() {
        desktopLogic = new RemoteDesktopLogic();
        mirrorLogic = createInstance(AppHolder.getApp().getAppState().getLogicClass());
    }

    /**
     * Removes each logic's observer before dropping the reference; called from onDestroy.
     */
    private void releaseObservers() {
        if (desktopLogic != null) {
            desktopLogic.removeObserver();
        }
        desktopLogic = null;
        if (mirrorLogic != null) {
            mirrorLogic.removeObserver();
        }
        mirrorLogic = null;
    }

    @Override
    protected View createContentView() {
        return null;
    }

    @Override
    public void registerObserver() {
        // Every subscription below is added to the inherited disposables.
        super.registerObserver();
        // The remote screen's width and height reach the container as a Size; the event is ignored
        // while the container is null.
        Disposable subscribe = EventBus.observable(MouseControllerAction.class, "MouseControllerLogic.action_remote_size").subscribe(EventBus.paramsConsumer(new Consumer<MouseControllerAction<MotionParams>>() {
            @Override
            public void accept(MouseControllerAction<MotionParams> sizeAction) throws Exception {
                int width = sizeAction.getParams().getWidth();
                int height = sizeAction.getParams().getHeight();
                if (screenContainer != null) {
                    screenContainer.setRemoteScreenSize(new Size(width, height));
                }
            }
        }));
        disposables.add(subscribe);
        // Success and failure events both go to onControlResult, which tells them apart by action
        // name.
        Disposable subscribe2 = EventBus.observable(MouseControllerAction.class, "MouseControllerLogic.action_control_success", "MouseControllerLogic.action_control_failed").subscribe(event -> onControlResult(event));
        disposables.add(subscribe2);
        // Posted from onCreate and from the timeout dialog's retry button. The connecting
        // indicator appears only when the manager is not already running, and the mode is then
        // switched with the negated isRenvivexDevice value.
        Disposable subscribe3 = EventBus.observable(ActionMessage.class, "RemoteDesktopLogic.prepare_request").subscribe(new Consumer<ActionMessage>() {
            @Override
            public void accept(ActionMessage actionMessage) throws Exception {
                if (!connectModeManager.isRunning()) {
                    screenContainer.showConnecting();
                }
                connectModeManager.switchMode(RemoteDesktopActivity.this, !DeviceUtil2.isRenvivexDevice());
            }
        });
        disposables.add(subscribe3);
        Disposable subscribe4 = EventBus.observable(ActionMessage.class, "RemoteDesktopLogic.quit").subscribe(new Consumer<ActionMessage>() {
            @Override
            public void accept(ActionMessage actionMessage) throws Exception {
                presenter.release();
                finishAndRemoveTask();
            }
        });
        disposables.add(subscribe4);
        // Marks the session as failed, so quitting through the occupied dialog sends no stop
        // request, then resets the mode and logs a sync failure.
        Disposable subscribe5 = EventBus.observable(ActionMessage.class, "RemoteDesktopLogic.out_of_limitation").subscribe(new Consumer<ActionMessage>() {
            @Override
            public void accept(ActionMessage actionMessage) throws Exception {
                showOccupiedDialogAction();
                hasError = true;
                screenContainer.hideConnecting();
                connectModeManager.initMode(RemoteDesktopActivity.this);
                logSyncFailure();
            }
        });
        disposables.add(subscribe5);
        // Clears hasError, so a later exit through the timeout dialog's cancel button still posts
        // a stop request.
        Disposable subscribe6 = EventBus.observable(ActionMessage.class, "RemoteDesktopLogic.timeout").subscribe(new Consumer<ActionMessage>() {
            @Override
            public void accept(ActionMessage actionMessage) throws Exception {
                hasError = false;
                showTimeoutDialogAction();
                screenContainer.hideConnecting();
                logSyncFailure();
            }
        });
        disposables.add(subscribe6);
        // Records the start of the running-time window that releaseSession reports.
        Disposable subscribe7 = EventBus.observable(ActionMessage.class, "RemoteDesktopLogic.success").subscribe(new Consumer<ActionMessage>() {
            @Override
            public void accept(ActionMessage actionMessage) throws Exception {
                hasError = false;
                screenContainer.hideConnecting();
                connectModeManager.initMode(RemoteDesktopActivity.this);
                startTime = SystemClock.elapsedRealtime();
                presenter.onSuccess();
            }
        });
        disposables.add(subscribe7);
        // A non-empty arg2 is shown as text as it stands; otherwise arg1 is read as a string
        // resource id and padded. Both dialogs post quit when confirmed.
        Disposable subscribe8 = EventBus.observable(ActionMessage.class, "RemoteDesktopLogic.fail").subscribe(new Consumer<ActionMessage>() {
            @Override
            public void accept(ActionMessage actionMessage) throws Exception {
                hasError = true;
                if (!TextUtils.isEmpty(actionMessage.getArg2())) {
                    showMessageDialog(actionMessage.getArg2());
                } else {
                    showFailureDialog(actionMessage.getArg1());
                }
                logSyncFailure();
            }
        });
        disposables.add(subscribe8);
        // Re-initialises the connect mode and applies it again, with the same negated device check
        // used when switching.
        Disposable subscribe9 = EventBus.observable(ActionMessage.class, "RemoteDesktopLogic.action_server_deny").subscribe(new Consumer<ActionMessage>() {
            @Override
            public void accept(ActionMessage actionMessage) throws Exception {
                hasError = true;
                connectModeManager.initMode(RemoteDesktopActivity.this);
                connectModeManager.applyMode(RemoteDesktopActivity.this, !DeviceUtil2.isRenvivexDevice());
            }
        });
        disposables.add(subscribe9);
        // arg1 of 2 shows the master_control_occupy message and arg1 of 3 shows a confirm dialog;
        // either finishes only once dismissed. Any other value finishes at once. Every path sets
        // closedByServer first.
        Disposable subscribe10 = EventBus.observable(ActionMessage.class, "RemoteDesktopLogic.action_server_close").subscribe(new Consumer<ActionMessage>() {
            @Override
            public void accept(ActionMessage actionMessage) throws Exception {
                if (actionMessage.getArg1() == 2) {
                    AppHolder.getViewHelper().showMessageDialog(RemoteDesktopActivity.this, R.string.master_control_occupy, new Runnable() {
                        @Override
                        public void run() {
                            closedByServer = true;
                            finishAndRemoveTask();
                        }
                    });
                } else if (actionMessage.getArg1() == 3) {
                    AppHolder.getViewHelper().showConfirmDialog(RemoteDesktopActivity.this, null, RemoteDesktopActivity.this.getString(R.string.desktop_timeout_close), RemoteDesktopActivity.this.getString(R.string.confirm), null, new Runnable() {
                        @Override
                        public void run() {
                            closedByServer = true;
                            finishAndRemoveTask();
                        }
                    }, null, false);
                } else {
                    closedByServer = true;
                    finishAndRemoveTask();
                }
            }
        });
        disposables.add(subscribe10);
        // An arg1 of 1 locks the window; any other value unlocks it.
        Disposable subscribe11 = EventBus.observable(ActionEvent.class, "ConnectServerLogic.action_server_lock_window").subscribe(new Consumer<ActionEvent>() {
            @Override
            public void accept(ActionEvent actionEvent) throws Exception {
                setWindowLocked(actionEvent.getArg1() == 1);
            }
        });
        disposables.add(subscribe11);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        StatisticsUtil.onPageStart("desktop");
        screenContainer = new RemoteScreenContainer(this);
        setContentView(screenContainer);
        initLogics();
        // The listener dereferences screenContainer, which is assigned above before any packet can
        // arrive.
        AppHolder.getNetworkService().getDesktopChannel().setListener(new RemoteMessageListener() {
            @Override
            public void onReceive(DataPacket dataPacket) {
                screenContainer.renderFrame(dataPacket);
            }
        });
        EventBus.getInstance().post(new ActionMessage<>("RemoteDesktopLogic.prepare_request"));
        connectModeManager.setCurrentMode(this);
        // keep the screen on while mirroring
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must exist before any control result or show or hide callback, since those use
        // markBarView without a null check.
        markBarView = new MarkBarView(this);
        presenter.start();
        hideSystemUi();
    }

    // pads the text with spaces so the dialog has a minimum width
    private String buildPaddedMessage(int resId) {
        // With a 12-character message, 18 spaces are appended to reach 30; a message of 30 or more
        // characters is returned unchanged.
        StringBuilder sb = new StringBuilder();
        sb.append(getString(resId));
        while (sb.length() < MESSAGE_WIDTH) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * The dialog cannot be dismissed by back or by touching outside, so OK is the only way out; it
     * posts quit, which releases the presenter and finishes the task. The width is applied after
     * show().
     */
    private void showMessageDialog(String message) {
        AlertDialog create = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert).setMessage(message).setPositiveButton(R.string.desktop_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EventBus.getInstance().post(new ActionMessage<>("RemoteDesktopLogic.quit"));
                dialogInterface.dismiss();
            }
        }).create();
        create.setCancelable(false);
        create.setCanceledOnTouchOutside(false);
        create.show();
        AppHolder.getViewHelper().setDialogWidth(create, AppConstants.defaultScale);
    }

    // hides the status bar
    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void selectEraser() {
        markBarView.selectEraser();
    }

    @Override
    public void setPenColor(int color) {
        markBarView.setPenColor(color);
    }

    @Override
    public void onCloseRequest() {
        finishAndRemoveTask();
    }

    /**
     * Attaches only when not already attached, then rechecks visibility, because attaching can
     * change what updateMarkBarVisibility decides.
     */
    @Override
    public void onShow() {
        if (!markBarView.isAttached()) {
            markBarView.attachTo(screenContainer);
            updateMarkBarVisibility();
        }
    }

    @Override
    public void onHide() {
        if (markBarView.isAttached()) {
            markBarView.detachFrom(screenContainer);
            updateMarkBarVisibility();
        }
    }

    /**
     * The cancel statistic is logged after finishing has been requested.
     */
    @Override
    public void onCancelRequest() {
        finishAndRemoveTask();
        StatisticsUtil.onEvent("client_desktop_mirror_cancel_request");
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Stops decoding and the presenter, drops the observers, resets the mode again and restores
     * the custom density. It then clears the channel listener so no further packets reach this
     * container.
     */
    @Override
    protected void onDestroy() {
        screenContainer.stopDecoding();
        presenter.stop();
        releaseObservers();
        connectModeManager.reset();
        DeviceUtils.setCustomDensity(this);
        AppHolder.getNetworkService().getDesktopChannel().setListener(null);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asks for the lock state on every start; the reply arrives through the lock-window
        // subscription.
        EventBus.getInstance().post(new ActionEvent<>("ConnectServerLogic.action_query_window_lock"));
    }

    /**
     * Needs an accessible no-argument constructor. Instantiation and access failures are printed
     * and give null; a class that is not a LifecycleObserver throws ClassCastException.
     */
    private LifecycleObserver createInstance(Class cls) {
        try {
            return (LifecycleObserver) cls.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
            return null;
        }
    }

    private void showOccupiedDialogAction() {
        AppHolder.getViewHelper().showMessageDialog(this, R.string.control_occupy, new Runnable() {
            @Override
            public void run() {
                EventBus.getInstance().post(new ActionMessage<>("RemoteDesktopLogic.quit"));
            }
        });
    }

    private void showFailureDialog(int resId) {
        showMessageDialog(buildPaddedMessage(resId));
    }

    /**
     * Locking shows a lock dialog whose action ends the task; unlocking clears the flag and
     * dismisses that dialog.
     */
    protected void setWindowLocked(boolean locked) {
        if (locked) {
            windowLocked = true;
            AppHolder.getViewHelper().showLockDialog(this, new Runnable() {
                @Override
                public void run() {
                    RemoteDesktopActivity.this.finishAndRemoveTask();
                }
            });
            return;
        }
        windowLocked = false;
        AppHolder.getViewHelper().dismissLockDialog();
    }

    /**
     * Retry posts prepare_request again, which shows the connecting indicator if needed; cancel
     * finishes the task.
     */
    private void showTimeoutDialogAction() {
        if (windowLocked) {
            return;
        }
        AlertDialog create = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert).setMessage(buildPaddedMessage(R.string.desktop_timeout)).setPositiveButton(R.string.about_retry_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EventBus.getInstance().post(new ActionMessage<>("RemoteDesktopLogic.prepare_request"));
                dialogInterface.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                RemoteDesktopActivity.this.finishAndRemoveTask();
            }
        }).create();
        // Before show, the width is set to half the cached screen width (a 1920-pixel screen gives
        // 960), and setDialogWidth is applied again after show.
        sizeDialogWidth(create);
        create.setCancelable(false);
        create.setCanceledOnTouchOutside(false);
        create.show();
        AppHolder.getViewHelper().setDialogWidth(create, AppConstants.defaultScale);
    }

    private void sizeDialogWidth(AlertDialog alertDialog) {
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = (int) (DeviceUtils.getCachedScreenWidth() * 0.5d);
        window.setAttributes(attributes);
    }

    /**
     * Example: a failure arriving first shows no toast, sets controlSuccess to false and hides the
     * bar; a later success shows revrese_touch_toast and makes the bar visible if it is attached.
     */
    private void onControlResult(MouseControllerAction controlAction) throws Exception {
        int messageId = R.string.revrese_touch_toast;
        if ("MouseControllerLogic.action_control_failed".equals(controlAction.getAction())) {
            messageId = R.string.revrese_touch_toast_close;
        }
        if (controlStatusReported) {
            ToastUtils.show(getContext(), getString(messageId), Toast.LENGTH_SHORT);
        }
        controlStatusReported = true;
        controlSuccess = "MouseControllerLogic.action_control_success".equals(controlAction.getAction());
        updateMarkBarVisibility();
    }

    /**
     * INVISIBLE rather than GONE, so the bar keeps its layout space while hidden.
     */
    private void updateMarkBarVisibility() {
        if (markBarView.isAttached() && controlSuccess) {
            markBarView.setVisibility(View.VISIBLE);
        } else {
            markBarView.setVisibility(View.INVISIBLE);
        }
    }
}
