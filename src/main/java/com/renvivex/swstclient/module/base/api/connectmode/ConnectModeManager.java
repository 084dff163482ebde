/*
 * Tracks the advance connect mode, in which each request waits for the presenter at the receiver.
 * switchMode shows a waiting dialog and marks the request running. initMode ends the wait.
 * applyMode reports a decline and closes the current mode. cancel (from the waiting dialog) and
 * close (from a decline) tell the current ObserverHost. One dialog slot is shared by all of them,
 * and show swaps it.
 */
package com.renvivex.swstclient.module.base.api.connectmode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvivex.swstclient.AppConfig;
import com.renvivex.swstclient.module.base.R;
import com.renvivex.swstclient.module.base.view.CustomDialog;

import observer.ObserverHost;

/**
 * In advance connect mode every request waits for the presenter at the receiver: switchMode shows
 * the waiting dialog (running), initMode ends the wait, applyMode tells that the presenter
 * declined. The current mode (the screen that asked) is told to cancel or close.
 */
@Route(path = "/base/connectModeManager")
public class ConnectModeManager implements IConnectModeManager {
    /**
     * The screen told about cancel and close. It is set by setCurrentMode or bindActivity and
     * cleared by reset.
     */
    private ObserverHost current;
    private boolean running;
    /**
     * isLocked is true when either this field or lockedFlag is set. Each has its own setter.
     */
    private boolean locked;
    /**
     * Counts toward isLocked independently of locked.
     */
    private boolean lockedFlag;
    /**
     * The last mode set. isModeSupported accepts it even when config does not list it. It starts
     * at 0, so mode 0 counts as supported until a flag is set.
     */
    private int modeFlag;
    /**
     * Never null: applyConfig turns null into an empty array, so the loop in isModeSupported
     * always runs safely.
     */
    private int[] config = new int[0];
    /**
     * The single dialog slot. show dismisses the old dialog before showing the next.
     */
    private Dialog dialog;

    @Override
    public void init(Context context) {
    }

    @Override
    public void setCurrentMode(ObserverHost current) {
        this.current = current;
    }

    /**
     * Only activities that are ObserverHosts replace the current mode. Others leave it unchanged.
     */
    @Override
    public void bindActivity(Activity activity) {
        // Non-ObserverHost activities fall through without changing current.
        if (activity instanceof ObserverHost) {
            setCurrentMode((ObserverHost) activity);
        }
    }

    @Override
    public ObserverHost getCurrentMode() {
        return current;
    }

    @Override
    public boolean isConnected() {
        return AppConfig.getInstance().isConnected();
    }

    @Override
    public boolean isLocked() {
        return locked || lockedFlag;
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public void setLockedFlag(boolean enable) {
        lockedFlag = enable;
    }

    @Override
    public boolean isSupported() {
        return AppConfig.getInstance().isAdvance();
    }

    /**
     * Auto mode is the inverse of advance mode, with no waiting dialog.
     */
    @Override
    public boolean isAutoMode() {
        return !isSupported();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * cancelable lets a tap outside the dialog cancel the request as its button does.
     */
    @Override
    public void switchMode(Context context, boolean cancelable) {
        // Outside advance mode, or while a wait is already shown, a second call does nothing, so
        // dialogs never stack.
        if (!isSupported() || running) {
            return;
        }
        // Set before the dialog shows, so a second call during the wait is ignored.
        running = true;
        show(new CustomDialog.CustomDialogBuilder(context).setMessage(R.string.connect_mode_waiting)
                .setCancelable(cancelable).setOnCancelListener(d -> cancel())
                .setNegativeButton(R.string.cancel, (d, w) -> cancel()).create());
    }

    /**
     * Ends the wait. It also dismisses whatever dialog is up, including a decline notice. The
     * context is not used.
     */
    @Override
    public void initMode(Context context) {
        // Cleared first, so the next switchMode can show a new waiting dialog.
        running = false;
        show(null);
    }

    /**
     * Tells that the presenter declined; the current mode closes at once or when the notice is
     * confirmed.
     */
    @Override
    public void applyMode(Context context, boolean immediate) {
        // Removes the waiting dialog and clears running before the decline is reported.
        initMode(context);
        // immediate closes the current mode without any notice.
        if (immediate) {
            close();
            return;
        }
        // The notice cannot be cancelled. Only its OK button, which closes the current mode,
        // dismisses it.
        show(new CustomDialog.CustomDialogBuilder(context).setMessage(R.string.connect_mode_denied)
                .setCancelable(false).setPositiveButton(R.string.desktop_ok, (d, w) -> close()).create());
    }

    /**
     * Ends any wait, then forgets the current mode, so later cancel and close reach no one.
     */
    @Override
    public void reset() {
        initMode(null);
        // Cleared after initMode, which does not use current.
        current = null;
    }

    @Override
    public void setModeFlag(int modeFlag) {
        this.modeFlag = modeFlag;
    }

    /**
     * Replaces the list of modes supported by the receiver.
     */
    @Override
    public void applyConfig(int[] config) {
        // null becomes an empty array, leaving only modeFlag to decide.
        this.config = config == null ? new int[0] : config;
    }

    /**
     * A mode is supported when the receiver's config lists it or it is the mode flag set last.
     */
    @Override
    public boolean isModeSupported(int mode) {
        // A linear scan. For example, with config {1, 4} and modeFlag 8, modes 4 and 8 are
        // supported and 2 is not.
        for (int m : config) {
            if (m == mode) {
                return true;
            }
        }
        // Reached only when config lacks the mode.
        return mode == modeFlag;
    }

    /**
     * Dismisses the current dialog and shows next. null just clears the slot.
     */
    private void show(Dialog next) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = next;
        if (next != null) {
            next.show();
        }
    }

    /**
     * Runs when the waiting dialog is cancelled, by its button or, if cancelable, by a tap
     * outside.
     */
    private void cancel() {
        running = false;
        show(null);
        if (current != null) {
            current.onCancelRequest();
        }
    }

    /**
     * Runs on a decline. The current mode is asked to close, and running has already been cleared
     * by initMode.
     */
    private void close() {
        show(null);
        if (current != null) {
            current.onCloseRequest();
        }
    }
}
