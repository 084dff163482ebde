/*
 * Hosts an in-app notification banner above the content of every subclass. onCreate replaces the
 * window content with a FrameLayout container, inflates the banner view once, and routes every
 * setContentView variant into that container. Event-bus subscriptions made in registerObserver
 * call showNotificationFull, showMessageWithObj or hideWithAnimation. showNotificationFull clears
 * any previous banner, sets up buttons, touch handling and the countdown, then slides the banner
 * down after its first layout. The callback, objString and dismissType fields describe the banner
 * currently shown, and clearNotification resets them.
 */
package com.renvivex.swstclient.module.base.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.base.R;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.LifecycleObserver;
import com.renvivex.swstclient.module.base.component.action.ClearNotificationAction;
import com.renvivex.swstclient.module.base.component.action.DeviceActionEvent;
import com.renvivex.swstclient.module.base.component.action.ShareRequestEvent;
import com.renvivex.swstclient.module.base.component.params.ShareRequestParams;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.base.util.StatisticsUtil;

import app.AppHolder;

import io.reactivex.functions.Consumer;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Locale;

/**
 * 通知通用类，各模块的通知统一由这里显示
 * 支持点击事件的回调
 * 支持按钮显示控制
 */

public abstract class NotifyActivity extends FragmentActivity implements LifecycleObserver {

    /**
     * Receives the banner's button clicks: onConfirm for the ok button and onCancel for the cancel
     * button, which the countdown also clicks when it runs out.
     */
    public interface ButtonCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * These values serve as mode arguments and as finishType tags: TYPE_CLOSE_ONLY equals
     * MODE_SINGLE, TYPE_BUTTONS equals MODE_DOUBLE, and TYPE_COUNTDOWN selects the countdown
     * branch of showNotificationFull.
     */
    public static final int TYPE_CLOSE_ONLY = 1;
    public static final int TYPE_BUTTONS = 2;
    public static final int TYPE_COUNTDOWN = 3;
    private static final int ANIMATION_DURATION_MS = 300;
    /**
     * 600 * 1000 ms is ten minutes, and the timer below ticks once per second.
     */
    private static final int COUNTDOWN_DURATION_MS = 600 * 1000;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_DOUBLE = 2;
    /**
     * Zero is both the reset value of dismissType and a hide request that matches any banner.
     */
    private static final int DEFAULT_TYPE = 0;

    protected final String logTag = this.getClass().getSimpleName();
    protected final String TAG = logTag;
    private FrameLayout container;
    private View notificationView;
    private ViewGroup buttonContainer;
    private TextView titleTextView;
    private TextView contentTextView;
    private TextView cancelButton;
    private ImageView closeImageView;
    /**
     * Each tick rewrites the cancel button label with the time left. When the ten minutes end, a
     * click on cancel is simulated, so callback.onCancel runs as if the user had rejected.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(COUNTDOWN_DURATION_MS, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            updateCountdown(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            cancelButton.performClick();
        }
    };
    /**
     * One span object is reused on every tick and applies a 10dp size (the true flag means dip
     * units) to the time part of the label only.
     */
    private AbsoluteSizeSpan timeSizeSpan = new AbsoluteSizeSpan(10, true);
    private GestureDetector gestureDetector;
    private int statusBarHeight;
    private String rejectText;
    private ButtonCallback callback;
    private SpannableString countdownText;
    private long lastShareTime;
    /**
     * The finishType of the banner on screen; hideWithAnimation only hides when the requested type
     * is zero or equals this value.
     */
    private int dismissType = DEFAULT_TYPE;
    /**
     * Identity of a banner shown by showMessageWithObj, matched against the clear-with-identity
     * event.
     */
    private String objString;
    /**
     * Banner height captured at its first layout and used as the off-screen offset when sliding in
     * and out.
     */
    private int viewHeight;

    /**
     * Integer division truncates partial seconds. For example, 125500 ms gives 125 s, which is 2
     * minutes and 5 seconds, giving "02'05''" (7 characters).
     */
    private String formatTime(long millisUntilFinished) {
        int seconds = (int) (millisUntilFinished / 1000);
        int minutes = seconds / 60;
        int remainingSeconds = seconds % 60;

        return String.format(Locale.getDefault(), "%02d", minutes) +
                "'" +
                String.format(Locale.getDefault(), "%02d", remainingSeconds) +
                "''";
    }

    /**
     * Empties the window content and inserts a FrameLayout. Pages are added to it through the
     * setContentView overrides, and a banner added after the page is drawn above it.
     */
    private void setupContainer() {
        ViewGroup content = findViewById(android.R.id.content);
        content.removeAllViews();
        container = new FrameLayout(this);
        content.addView(container);
    }

    private void setupGestureDetector() {
        // 手势
        gestureDetector = new GestureDetector(this, gestureListener);
    }

    /**
     * Cancelling first makes a new countdown banner start again from the full ten minutes.
     */
    private void restartCountdown() {
        countDownTimer.cancel();
        countDownTimer.start();
    }

    /**
     * The banner is inflated once without being attached (attachToRoot is false);
     * showNotificationFull adds this same view and clearNotification removes it. The close icon
     * hides with DEFAULT_TYPE, so it dismisses any banner.
     */
    private void setupView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        notificationView = inflater.inflate(R.layout.activity_notification, container, false);
        contentTextView = notificationView.findViewById(R.id.content_textView);
        closeImageView = notificationView.findViewById(R.id.close_imageView);
        rejectText = getString(R.string.reject);
        buttonContainer = notificationView.findViewById(R.id.id_controller_button_container);
        notificationView.findViewById(R.id.id_notification_ok).setOnClickListener(buttonClickListener);
        cancelButton = notificationView.findViewById(R.id.id_notification_cancel);
        cancelButton.setOnClickListener(buttonClickListener);
        titleTextView = notificationView.findViewById(R.id.title_textView);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWithAnimation(DEFAULT_TYPE);
                DeviceUtils.clearNotifications();
                StatisticsUtil.onEvent("client_close_device_request_alert");
            }
        });
        // In portrait the top padding grows by the status bar height so the text clears the status
        // bar; landscape keeps the padding from the layout.
        statusBarHeight = DeviceUtils.getStatusBarHeight(this);
        int fixedTopPadding = notificationView.getPaddingTop();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            fixedTopPadding = notificationView.getPaddingTop() + statusBarHeight;
        }
        notificationView.setPaddingRelative(notificationView.getPaddingStart(), fixedTopPadding, notificationView.getPaddingEnd(), notificationView.getPaddingBottom());
    }

    private void openDeviceList() {
        DeviceUtils.sendClearInsideNotification(MODE_DOUBLE);
        ARouter.getInstance().build("/activity/DeviceListActivity").navigation();
    }

    /**
     * onDown returns true so the detector keeps receiving the rest of the gesture. A tap opens the
     * device list, a fling hides the banner, and a scroll drags it upward.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            openDeviceList();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            hideWithAnimation(DEFAULT_TYPE);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            moveNotification(distanceY);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    };

    /**
     * GestureDetector reports distanceY as previous Y minus current Y, so it is positive when the
     * finger moves up; negative values are ignored, so the banner cannot be pulled down again. For
     * example, Y of -20 and a delta of 15 gives -35. The check against zero keeps the banner from
     * going below its resting position.
     */
    private void moveNotification(float delta) {
        if (delta < 0) {
            return;
        }
        float destY = notificationView.getY() - delta;
        if (destY >= 0) {
            notificationView.setY(0);
        } else {
            notificationView.setY(destY);
        }
    }

    /**
     * Attached only to touchable banners; it returns whatever the detector returns.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

    /**
     * The callback is null for single-mode banners and after clearNotification, and then clicks do
     * nothing. Neither button hides the banner here; that is left to the callback or to clear
     * events.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.id_notification_ok) {
                if (callback != null) {
                    callback.onConfirm();
                }
            } else if (v.getId() == R.id.id_notification_cancel) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        }
    };

    /**
     * The size span covers only the time text, from just after the reject text and its space to
     * the end. With a reject text of n characters and "02'05''", it covers indices n+1 to n+8.
     */
    private void updateCountdown(long millisUntilFinished) {
        String timeString = formatTime(millisUntilFinished);
        countdownText = new SpannableString(rejectText + " " + timeString);
        countdownText.setSpan(timeSizeSpan, (rejectText + " ").length(), (rejectText + " " + timeString).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        cancelButton.setText(countdownText);
    }

    /**
     * The fields are reset before the try block so they are cleared even if cancelling or removing
     * throws. Any exception there is logged at info level and swallowed. This runs at the start of
     * every show and at the end of every hide animation.
     */
    public void clearNotification() {
        callback = null;
        objString = null;
        dismissType = DEFAULT_TYPE;
        try {
            countDownTimer.cancel();
            container.removeView(notificationView);
        } catch (Exception e) {
            Logger.i(logTag, e.getMessage());
        }
    }

    /**
     * Because clearNotification has already nulled the callback, a null callback argument leaves
     * no callback. A mode other than the three handled keeps the icon and button visibility of the
     * previous banner.
     */
    public void showNotificationFull(int mode, String title, String message, int textColor, int finishType, boolean touchable, ButtonCallback callback) {
        clearNotification();
        this.dismissType = finishType;
        if (mode == MODE_SINGLE) {
            closeImageView.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.GONE);
            this.callback = null;
        } else if (mode == MODE_DOUBLE) {
            closeImageView.setVisibility(View.GONE);
            buttonContainer.setVisibility(View.VISIBLE);
            cancelButton.setText(rejectText);
            if (callback != null) {
                this.callback = callback;
            }
        } else if (mode == TYPE_COUNTDOWN) {
            closeImageView.setVisibility(View.GONE);
            buttonContainer.setVisibility(View.VISIBLE);
            restartCountdown();
            if (callback != null) {
                this.callback = callback;
            }
        }

        if (touchable) {
            notificationView.setOnTouchListener(touchListener);
        } else {
            notificationView.setOnTouchListener(null);
        }

        // An empty title leaves the title text as the view already had it.
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }

        contentTextView.setText(message);
        contentTextView.setTextColor(textColor);
        container.addView(notificationView);
        // The listener removes itself, so it runs once per show after the view is laid out. It
        // places the banner fully above the screen and animates it to its resting position in 300
        // ms. setListener(null) drops the end listener that an earlier hide left on the shared
        // animator; otherwise the slide-in would end by clearing the new banner.
        notificationView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                viewHeight = bottom - top;
                notificationView.removeOnLayoutChangeListener(this);
                notificationView.setY(-viewHeight);
                notificationView.setVisibility(View.VISIBLE);
                notificationView.animate()
                        .translationY(0)
                        .setListener(null)
                        .setDuration(ANIMATION_DURATION_MS)
                        .start();
            }
        });
    }

    /**
     * Always makes the banner touchable.
     */
    public void showNotificationWithCallback(int mode, String titleStr, String messageStr, int finishType, ButtonCallback buttonCallback) {
        showNotificationWithTouch(mode, titleStr, messageStr, finishType, true, buttonCallback);
    }

    public void showNotificationWithTouch(int mode, String titleStr, String messageStr, int finishType, boolean touchable, ButtonCallback buttonCallback) {
        // The text color is always theme_white_alpha_70.
        showNotificationFull(mode, titleStr, messageStr, getColor(R.color.theme_white_alpha_70), finishType, touchable, buttonCallback);
    }

    /**
     * The title is always the app name, and there is no callback.
     */
    public void showMessage(String message, int finishType) {
        // TYPE_CLOSE_ONLY has the same value as MODE_SINGLE, so this shows the close icon only.
        showNotificationWithCallback(TYPE_CLOSE_ONLY, getString(R.string.app_name), message, finishType, null);
    }

    /**
     * objString is set after showMessage because showMessage calls clearNotification, which would
     * null it. The finishType TYPE_BUTTONS equals MODE_DOUBLE, which the identity clear event uses
     * to hide.
     */
    public void showMessageWithObj(String message, String obj) {
        showMessage(message, TYPE_BUTTONS);
        this.objString = obj;
    }

    /**
     * For example, a banner shown with finishType 2 slides away for type 0 or 2 and ignores type
     * 3. The banner moves up by viewHeight, and clearNotification runs when the animation ends.
     */
    public void hideWithAnimation(int type) {
        if (type == DEFAULT_TYPE || type == dismissType) {
            notificationView.animate()
                .translationY(-viewHeight)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        clearNotification();
                    }
                })
                .setDuration(ANIMATION_DURATION_MS)
                .start();
        }
    }

    protected final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The theme is set before super so it applies to the window, and the density before any
     * inflation. The container must exist before setupView and before a subclass calls
     * setContentView, and the observers come last so that events find the views ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        DeviceUtils.setCustomDensity(this);
        setupContainer();
        setupView();
        setupGestureDetector();
        registerObserver();
    }

    /**
     * Cancelling the timer stops onFinish from clicking cancel after destroy, and removeObserver
     * stops the events.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
        removeObserver();
    }

    /**
     * The layout is inflated into the container instead of the window content, so the page and the
     * banner share one FrameLayout.
     */
    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater.from(this).inflate(layoutResID, container, true);
    }

    @Override
    protected void onResume() {
        // The custom density is applied again on each resume, before super.onResume.
        DeviceUtils.setCustomDensity(this);
        super.onResume();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // AppHolder is told about each started intent after the start; startActivityForResult
        // below does the same.
        AppHolder.getInstance().onStartActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        AppHolder.getInstance().onStartActivity(intent);
    }

    @Override
    public void setContentView(View view) {
        container.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        container.addView(view, params);
    }

    /**
     * Share requests arriving within 500 ms of the last accepted one are dropped. For example,
     * requests at 1000, 1300 and 1600 ms are accepted, dropped and accepted, because lastShareTime
     * only moves when a request is accepted.
     */
    @Override
    public void registerObserver() {
        disposables.add(EventBus.observable(ShareRequestEvent.class, "FileUploadLogic.action_file_share_request")
                .subscribe(EventBus.paramsConsumer(new Consumer<ShareRequestEvent<ShareRequestParams>>() {
                    @Override
                    public void accept(ShareRequestEvent<ShareRequestParams> shareRequestEvent) throws Exception {
                        // 忽略 500ms 内重复的分享请求
                        if (SystemClock.elapsedRealtime() - lastShareTime < 500) {
                            return;
                        }
                        lastShareTime = SystemClock.elapsedRealtime();
                        Logger.log("MARK_SHARE", "2. NotifyActivity show notification title: " + shareRequestEvent.getParams().getTitle());
                        showNotificationFull(shareRequestEvent.getParams().getMode(), shareRequestEvent.getParams().getTitle(), shareRequestEvent.getParams().getMessage(),
                                shareRequestEvent.getParams().getTextColor(), shareRequestEvent.getParams().getFinishType(), shareRequestEvent.getParams().isTouchable(), shareRequestEvent.getParams().getCallback());
                    }
                })));
        // A device response shows a plain message using arg2 as the text and obj as the identity
        // for a later clear.
        disposables.add(EventBus.observable(DeviceActionEvent.class, "DeviceLogic.action_new_response")
                .subscribe(new Consumer<DeviceActionEvent>() {
                    @Override
                    public void accept(DeviceActionEvent deviceActionEvent) throws Exception {
                        showMessageWithObj(deviceActionEvent.getArg2(), (String)deviceActionEvent.getObj());
                    }
                }));
        disposables.add(EventBus.observable(ClearNotificationAction.class,
                        "NotificationLogic.action_clear_notification_inside",
                        "NotificationLogic.action_clear_notification_outside",
                        "NotificationLogic.action_clear_notification_with_identity"
                )
                .subscribe(new Consumer<ClearNotificationAction>() {
                    @Override
                    public void accept(ClearNotificationAction clearNotificationAction) throws Exception {
                        // Inside clears hide by the type in arg1. Outside clears cancel the
                        // AppHolder notification with arg1. Identity clears hide the MODE_DOUBLE
                        // banner only when a non-empty objString equals arg2. Other actions are
                        // ignored.
                        switch (clearNotificationAction.getAction()) {
                            case "NotificationLogic.action_clear_notification_inside":
                                hideWithAnimation(clearNotificationAction.getArg1());
                                break;
                            case "NotificationLogic.action_clear_notification_outside":
                                AppHolder.getInstance().cancelNotification(clearNotificationAction.getArg1());
                                break;
                            case "NotificationLogic.action_clear_notification_with_identity":
                                if (!TextUtils.isEmpty(objString) && objString.equals(clearNotificationAction.getArg2())) {
                                    hideWithAnimation(MODE_DOUBLE);
                                }
                                break;
                            default:
                        }
                    }
                }));
    }

    /**
     * A disposed CompositeDisposable disposes anything added later, so registerObserver has no
     * lasting effect after this call.
     */
    @Override
    public void removeObserver() {
        disposables.dispose();
    }
}
