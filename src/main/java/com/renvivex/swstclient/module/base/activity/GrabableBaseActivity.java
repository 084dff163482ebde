/*
 * The base for screens that cast phone media to the receiver. It manages the grab button and its
 * guide popup, and one ConnectionHelper per screen that follows a media request. The flow:
 * ConnectionHelper.attach resets the screen and starts a 15 s timeout. A response cancels it. A
 * refusal or an unbound file shows a dialog whose button runs getDialogAction. Back and the
 * default actions call exitActivity, which dismisses the guide and resets the helper. Closing the
 * screen itself is left to subclasses.
 */
package com.renvivex.swstclient.module.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.renvivex.swstclient.module.base.R;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;
import com.renvivex.swstclient.module.base.util.StatisticsUtil;
import com.renvivex.swstclient.module.base.view.CustomDialog;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A screen that shows this phone's media on the receiver. When the receiver shows two or more
 * windows, the grab button appears (with a guide once); tapping it asks the receiver to show this
 * window full screen. connectionHelper follows the request sent to the receiver.
 */
public abstract class GrabableBaseActivity extends BaseActivity {
    /**
     * Another alias of the inherited disposables container.
     */
    protected final CompositeDisposable subscriptions = disposables;
    /**
     * One helper per screen. Its timeout and dialog belong to this activity and are cleared in
     * performFinishCleanup.
     */
    protected final ConnectionHelper connectionHelper = new ConnectionHelper();
    /**
     * Non-null only while the guide is showing. The dismiss listener clears it.
     */
    private PopupWindow grabGuide;

    @Override
    protected abstract View getTopBarView();

    @NonNull
    protected abstract ImageButton getGrabScreenButton();

    /**
     * The kind of media this screen shows (2 camera, 4 audio and video, 8 photo).
     */
    protected abstract int getGrabScreenType();

    /**
     * Wiring happens after creation, so subclasses have set their views and getGrabScreenButton
     * can return the button.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A screen that finished during onCreate skips wiring the button and initData.
        if (!isFinishing()) {
            getGrabScreenButton().setOnClickListener(v -> grabScreen());
            initData();
        }
    }

    protected void initData() {
    }

    /**
     * Sends the grab request with obj true and logs the screen's media kind as a string, for
     * example "4".
     */
    private void grabScreen() {
        dismissGrabGuide();
        // The request goes through the EventBus as the action_grab_screen event. Nothing here
        // waits for a reply.
        ActionEvent<Object> event = new ActionEvent<>("ConnectServerLogic.action_grab_screen");
        event.setObj(true);
        EventBus.getInstance().post(event);
        // The media type is logged as a string parameter named "type".
        StatisticsUtil.onEvent("client_grab_screen", "type", String.valueOf(getGrabScreenType()));
    }

    /**
     * Adds the grab-hint subscription to those of BaseActivity.
     */
    @Override
    public void registerObserver() {
        super.registerObserver();
        // Each hint shows the button and tries to show the guide. Repeated hints do not stack
        // guides.
        disposables.add(EventBus.observable(ActionEvent.class, "ConnectServerLogic.action_show_grab_screen_hint")
                .subscribe(event -> {
                    getGrabScreenButton().setVisibility(View.VISIBLE);
                    showGrabScreenGuide();
                }));
    }

    /**
     * Shows the guide popup below the grab button, unless a guide is already up, the screen is
     * finishing, or the button is not attached.
     */
    protected void showGrabScreenGuide() {
        ImageButton button = getGrabScreenButton();
        // A PopupWindow needs the anchor's window token, so a button not yet attached makes this a
        // no-op.
        if (grabGuide != null || isFinishing() || button.getWindowToken() == null) {
            return;
        }
        TextView text = new TextView(this);
        text.setText(R.string.grab_screen_guide);
        text.setBackgroundColor(getColor(R.color.theme_white_alpha_70));
        grabGuide = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        grabGuide.setOutsideTouchable(true);
        // Clearing the field on dismiss lets a later hint show the guide again.
        grabGuide.setOnDismissListener(() -> grabGuide = null);
        // Anchored below the button.
        grabGuide.showAsDropDown(button);
    }

    /**
     * Safe to call with no guide showing. The field is cleared by the dismiss listener, not here.
     */
    private void dismissGrabGuide() {
        if (grabGuide != null) {
            grabGuide.dismiss();
        }
    }

    /**
     * Back leaves the session as the user's own exit.
     */
    @Override
    protected void handleBack() {
        onBackStatistics();
        exitActivity(false);
    }

    /**
     * Ends the session; subclasses then close the screen.
     */
    protected void exitActivity(boolean fromServer) {
        performFinishCleanup();
    }

    /**
     * Dismisses the guide and resets the helper, which cancels the pending timeout and dismisses
     * any dialog.
     */
    protected void performFinishCleanup() {
        dismissGrabGuide();
        connectionHelper.reset();
    }

    /**
     * A new request starts without the grab button of an earlier one.
     */
    protected void resetState() {
        dismissGrabGuide();
        getGrabScreenButton().setVisibility(View.GONE);
    }

    /**
     * The default action for refusal and unbound dialogs is a user-style exit (fromServer false).
     */
    protected Runnable getDialogAction() {
        return () -> exitActivity(false);
    }

    /**
     * The timeout dialog's button runs this. By default it is the same exit as the dialog action.
     */
    protected Runnable getTimeoutAction() {
        return () -> exitActivity(false);
    }

    /**
     * Hands the orientation back to the system by clearing any fixed request.
     */
    protected void onOrientationReleased() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Follows one request to the receiver: it times out unless an answer comes, and a refusal or
     * a file that cannot be served shows a dialog whose button runs the screen's dialog action.
     * quiet runs that action without the dialog.
     */
    public static class ConnectionHelper {
        /**
         * 15 s from attach until the timeout dialog appears, unless onResponse, onUnbound,
         * onRefused or reset comes first.
         */
        private static final long TIMEOUT_MS = 15000;
        /**
         * Posts on the main looper, so the timeout dialog is built on the UI thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * The pending timeout of the current request. A new attach replaces it after removing the
         * old one.
         */
        private Runnable timeout;
        /**
         * The dialog currently shown, or null. At most one exists because show calls reset first.
         */
        private Dialog dialog;

        /**
         * Call this when a request is sent. It clears the earlier request's timeout and dialog,
         * hides the grab button, then arms a new timeout.
         */
        public void attach(GrabableBaseActivity activity) {
            // reset must come first, or the earlier timeout could still fire and show a dialog for
            // the new request.
            reset();
            activity.resetState();
            // The timeout never runs quietly: when it fires, it always tries to show the dialog.
            timeout = () -> show(activity, R.string.media_request_timeout, activity.getTimeoutAction(), false);
            handler.postDelayed(timeout, TIMEOUT_MS);
        }

        /**
         * An answer only cancels the timeout. The activity argument is not used.
         */
        public void onResponse(GrabableBaseActivity activity) {
            handler.removeCallbacks(timeout);
        }

        /**
         * Cancels the timeout, then reports the file as unavailable.
         */
        public void onUnbound(GrabableBaseActivity activity, boolean quiet) {
            onResponse(activity);
            show(activity, R.string.media_file_unavailable, activity.getDialogAction(), quiet);
        }

        /**
         * Cancels the timeout, then reports the refusal.
         */
        public void onRefused(GrabableBaseActivity activity, boolean quiet) {
            onResponse(activity);
            show(activity, R.string.media_request_refused, activity.getDialogAction(), quiet);
        }

        /**
         * Removes the pending timeout and dismisses the open dialog.
         */
        public void reset() {
            handler.removeCallbacks(timeout);
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }

        /**
         * quiet runs the action at once, with no dialog, even on a finishing screen. A non-quiet
         * call on a finishing screen does nothing, not even the action.
         */
        private void show(Activity activity, int message, Runnable action, boolean quiet) {
            // The quiet path skips reset, so an open dialog stays up.
            if (quiet) {
                action.run();
                return;
            }
            // A finishing activity cannot safely show a dialog, so the message and its action are
            // dropped.
            if (activity.isFinishing()) {
                return;
            }
            // Dismisses any earlier dialog, so only the newest message is shown.
            reset();
            // Not cancelable: the OK button is the only way out, and it always runs the action.
            dialog = new CustomDialog.CustomDialogBuilder(activity)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.desktop_ok, (d, which) -> action.run())
                    .create();
            dialog.show();
        }
    }
}
