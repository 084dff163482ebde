/*
 * Runs the remote-controller screen. It shows one of three controller fragments, chosen by an
 * integer pattern, and asks for control by posting a start-request action on the EventBus. The
 * pattern comes from the launch intent, from saved state after recreation, or from
 * ControllerPatternActivity's result, and it is handed back as the result extra when the screen
 * closes. A loading animation runs until registerObserver's listeners receive a success, deny,
 * failure, out-of-range or server-exit action. The controlLost flag, set on deny or server exit,
 * decides whether finish posts a stop request.
 */
package com.renvivex.swstclient.module.controller.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvivex.swstclient.module.base.activity.BaseActivity;
import com.renvivex.swstclient.module.base.api.connectmode.IConnectModeManager;
import com.renvivex.swstclient.module.base.component.action.Action;
import com.renvivex.swstclient.module.base.component.action.MouseControllerAction;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.base.util.FragmentUtils;
import com.renvivex.swstclient.module.base.util.StatisticsUtil;
import com.renvivex.swstclient.module.controller.R;
import com.renvivex.swstclient.module.controller.fragment.BodySenseControllerFragment;
import com.renvivex.swstclient.module.controller.fragment.KeyPressControllerFragment;
import com.renvivex.swstclient.module.controller.fragment.TouchPadControllerFragment;
import com.renvivex.swstclient.module.controller.logic.ControlLogic;

import app.AppHolder;

import io.reactivex.functions.Consumer;

import io.reactivex.disposables.Disposable;

import observer.ObserverHost;

@Route(path = "/controller/ControllerActivity")
public class ControllerActivity extends BaseActivity implements View.OnClickListener, ObserverHost {

    /**
     * With these tags, restoreFragment can find a fragment the FragmentManager already holds
     * instead of building a new one.
     */
    private static final String TOUCH_FRAGMENT_TAG = "touch_fragment";
    private static final String BODY_SENSE_FRAGMENT_TAG = "body_sense_fragment";
    private static final String KEY_FRAGMENT_TAG = "key_fragment";
    /**
     * This request code is shared with ControllerPatternActivity.start; onActivityResult ignores
     * results that carry any other request code.
     */
    public static final int PATTERN_REQUEST_CODE = 1;
    /**
     * This extra holds the control mode, which is sent as arg1 of the start request; onCreate
     * defaults it to 1.
     */
    public static final String EXTRA_KEY_MODE = "key_mode";
    /**
     * The same key carries the pattern in the launch intent, in saved state and in the result
     * intents to and from this activity.
     */
    public static final String EXTRA_KEY_PATTERN = "key_pattern";
    private FragmentManager fragmentManager;
    /**
     * currentFragment and currentFragmentTag move together: createFragment and restoreFragment set
     * the tag as a side effect, and replaceFragment uses both.
     */
    private Fragment currentFragment;
    private String currentFragmentTag;
    private long startTime;//手机控制开始授权的时间戳
    /**
     * Holds one of ControllerPatternActivity's PATTERN_ constants, or some other value that the
     * fragment methods treat as body sense.
     */
    private int pattern;
    private IConnectModeManager connectModeManager = AppHolder.getConnectModeManager();
    private final ControlLogic controlLogic = new ControlLogic();
    private boolean controlLost; //true，代表控制连接已经断开
    private AnimationDrawable loadingAnimation;
    private ImageView loadingView;

    /**
     * Builds a new fragment for the pattern and sets the matching tag; an unknown value such as -1
     * falls through to body sense.
     */
    private Fragment createFragment(int pattern) {
        switch (pattern) {
            case ControllerPatternActivity.PATTERN_TOUCH_PAD:
                currentFragmentTag = TOUCH_FRAGMENT_TAG;
                return TouchPadControllerFragment.newInstance();
            case ControllerPatternActivity.PATTERN_BODY_SENSE:
                currentFragmentTag = BODY_SENSE_FRAGMENT_TAG;
                return BodySenseControllerFragment.newInstance();
            case ControllerPatternActivity.PATTERN_KEY_PRESS:
                currentFragmentTag = KEY_FRAGMENT_TAG;
                return KeyPressControllerFragment.newInstance();
            default:
                currentFragmentTag = BODY_SENSE_FRAGMENT_TAG;
                return BodySenseControllerFragment.newInstance();
        }
    }

    /**
     * For a known pattern, sets the tag and returns the fragment the manager already holds under
     * that tag, or null if there is none, so callers fall back to createFragment. An unknown
     * pattern skips the lookup and returns a new body-sense fragment. This needs fragmentManager,
     * which setupFragment assigns.
     */
    private Fragment restoreFragment(int pattern) {
        switch (pattern) {
            case ControllerPatternActivity.PATTERN_TOUCH_PAD:
                currentFragmentTag = TOUCH_FRAGMENT_TAG;
                break;
            case ControllerPatternActivity.PATTERN_BODY_SENSE:
                currentFragmentTag = BODY_SENSE_FRAGMENT_TAG;
                break;
            case ControllerPatternActivity.PATTERN_KEY_PRESS:
                currentFragmentTag = KEY_FRAGMENT_TAG;
                break;
            default:
                currentFragmentTag = BODY_SENSE_FRAGMENT_TAG;
                return BodySenseControllerFragment.newInstance();
        }
        return fragmentManager.findFragmentByTag(currentFragmentTag);
    }

    /**
     * 进入模式选择页
     */
    private void openPatternPicker(View view) {
        ControllerPatternActivity.start(this, pattern);
    }

    private void setupFragment(Bundle savedInstanceState) {
        fragmentManager = getSupportFragmentManager();
        // This local shadows the field, so the saved pattern is adopted only when a fragment for
        // it is actually found.
        int pattern = -1;
        if (savedInstanceState != null) {
            pattern = savedInstanceState.getInt(EXTRA_KEY_PATTERN);
            currentFragment = restoreFragment(pattern);
        }
        // With no saved state, or no fragment under the saved tag, a fragment is built from the
        // intent pattern in this.pattern, and the tag is reset to match it.
        if (currentFragment == null) {
            currentFragment = createFragment(this.pattern);
        } else {
            this.pattern = pattern;
        }
        FragmentUtils.replaceFragment(R.id.activity_content, fragmentManager, currentFragment, currentFragmentTag);
    }

    private void initViews() {
        ImageView backView = findViewById(R.id.controller_back_imageView);
        ImageView modeView = findViewById(R.id.controller_mode_imageView);

        backView.setOnClickListener(this);
        modeView.setOnClickListener(this);
        // On Chrome OS the mode button is hidden, so the pattern picker cannot be opened from this
        // screen.
        if (DeviceUtils.isChromeOs(this)) {
            modeView.setVisibility(View.GONE);
        }
    }

    @Override
    protected View getTopBarView() {
        return findViewById(R.id.controller_topBar);
    }

    @Override
    protected boolean isTopBarEnabled() {
        return true;
    }

    @Override
    protected void handleBack() {
        // 统计返回
        finishWithResult();
        StatisticsUtil.onEvent("client_remote_back");
    }

    private void onControlSuccess(MouseControllerAction event) throws Exception {
        stopLoading();
    }

    /**
     * Returns RESULT_OK with the current pattern. It goes through the overridden finish, which
     * resets the connect mode and may post the stop request.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_KEY_PATTERN, pattern);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void resetConnectMode(){
        connectModeManager.reset();
    }

    private void sendStartRequest(int mode) {
        showLoading();
        // arg1 carries the mode from EXTRA_KEY_MODE; the first subscription in registerObserver
        // listens for this action name and stamps startTime.
        Action action = new MouseControllerAction<>("MouseControllerLogic.action_start_request");
        action.setArg1(mode);
        // 发送触控信息开启请求
        EventBus.getInstance().post(action);
    }

    /**
     * This also assigns loadingView, which stopLoading reads later; onCreate reaches this method
     * through sendStartRequest before any outcome can be handled.
     */
    private void showLoading() {
        loadingView = findViewById(R.id.file_loading_view);
        boolean isRunning = connectModeManager.isRunning();
        if (isRunning) {
            loadingView.setVisibility(View.GONE);
        } else {
            // When the connect mode is not running, the view's background must be an
            // AnimationDrawable, because it is cast and started here.
            loadingAnimation = (AnimationDrawable) loadingView
                    .getBackground();
            loadingAnimation.start();
        }
        // The mode is switched whether or not the animation was started.
        connectModeManager.switchMode(this, false);

    }

    /**
     * Mirrors showLoading: the spinner is stopped and hidden only when the connect mode is not
     * running (when it is running, showLoading has already hidden it). The mode is then
     * re-initialised. Every outcome listener in registerObserver calls this.
     */
    private void stopLoading(){
        boolean isRunning = connectModeManager.isRunning();
        if (!isRunning) {
            if(loadingAnimation != null){
                loadingAnimation.stop();
            }
            loadingView.setVisibility(View.GONE);
        }
        connectModeManager.initMode(this);
    }

    /**
     * Every exit path runs through here, including finishWithResult. The connect mode is reset,
     * then a stop request is posted unless controlLost shows that the server has already denied
     * control or exited.
     */
    @Override
    public void finish() {
        resetConnectMode();
        if(!controlLost){
            MouseControllerAction action = new MouseControllerAction<>("MouseControllerLogic.action_stop_request");
            // 发送触控信息关闭请求
            EventBus.getInstance().post(action);
        }
        boolean isRunning = connectModeManager.isRunning();
        // loadingAnimation stays null if the mode was running when showLoading ran, so it is
        // stopped only when it may have been started.
        if (!isRunning && loadingAnimation != null) {
            loadingAnimation.stop();
        }
        DeviceUtils.releaseInputMethodManager();
        super.finish();
    }

    @Override
    public void onCancelRequest() {
        finishWithResult();
        // 连接取消
        StatisticsUtil.onEvent("client_remote_cancel_request");
    }

    @Override
    public void onCloseRequest() {
        // 连接断开
        finishWithResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closing the picker without a choice gives null data, which is ignored here. The result
        // code is not checked; the picker reports its choice with PATTERN_REQUEST_CODE as the
        // result code, not RESULT_OK.
        if (requestCode != PATTERN_REQUEST_CODE || data == null) {
            return;
        }
        // A missing extra gives -1, which differs from any valid pattern and reaches the default
        // branches, so a body-sense fragment is shown.
        int pattern = data.getIntExtra(EXTRA_KEY_PATTERN, -1);
        //没有发生改变
        if (pattern == this.pattern) {
            return;
        }
        this.pattern = pattern;
        // 记录选择的Pattern
        AppHolder.getInstance().getConfig().setPattern(pattern);
        // The old fragment is removed first; then a fragment already held under the new tag is
        // reused, and a new one is built only if none exists.
        FragmentUtils.remove(fragmentManager, currentFragment);
        this.currentFragment = restoreFragment(pattern);
        if (currentFragment == null) {
            currentFragment = createFragment(pattern);
        }
        FragmentUtils.replaceFragment(R.id.activity_content, fragmentManager, currentFragment, currentFragmentTag);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.controller_back_imageView) {
            // 统计返回
            finishWithResult();
            StatisticsUtil.onEvent("client_remote_back");
        } else if (id == R.id.controller_mode_imageView) {
            // 统计模式选择
            openPatternPicker(v);
            StatisticsUtil.onEvent("client_remote_more");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticsUtil.onPageStart("remote");
        setContentView(R.layout.activity_controller);
        // The pattern is read before setupFragment, which falls back to this.pattern when nothing
        // can be restored; the default is touch pad.
        pattern = getIntent().getIntExtra(EXTRA_KEY_PATTERN, ControllerPatternActivity.PATTERN_TOUCH_PAD);
        initViews();
        setupFragment(savedInstanceState);
        // The start request is sent on every onCreate, including recreation from saved state.
        sendStartRequest(getIntent().getIntExtra(EXTRA_KEY_MODE, 1));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connect mode is reset here whether or not finish ran first, and controlLogic's
        // observer is detached.
        connectModeManager.reset();
        controlLogic.removeObserver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The pattern is saved so that setupFragment can find the shown fragment by its tag after
        // recreation.
        outState.putInt(EXTRA_KEY_PATTERN, pattern);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        connectModeManager.setCurrentMode(this);
    }

    @Override
    public void registerObserver() {
        // Each subscription below is added to subscriptionHolder, which is inherited from
        // BaseActivity.
        super.registerObserver();
        // 监听开启控制请求事件
        Disposable sub = EventBus.observable(MouseControllerAction.class, "MouseControllerLogic.action_start_request").subscribe(new Consumer<MouseControllerAction>() {
            @Override
            public void accept(MouseControllerAction event) throws Exception {
                // elapsedRealtime is monotonic, so wall-clock changes do not affect this
                // timestamp.
                startTime = SystemClock.elapsedRealtime();
            }
        });
        subscriptionHolder.add(sub);
        // Success only ends the loading state; the activity stays open.
        sub = EventBus.observable(MouseControllerAction.class, "MouseControllerLogic.action_control_success").subscribe(event -> {
            onControlSuccess(event);
        });
        subscriptionHolder.add(sub);
        sub = EventBus.observable(MouseControllerAction.class, "MouseControllerLogic.action_server_deny").subscribe(new Consumer<MouseControllerAction>() {
            @Override
            public void accept(MouseControllerAction event) throws Exception {
                // 连接取消
                controlLost = true;
                // A deny marks control as lost, so finish sends no stop request. It also ends
                // loading and applies the mode, but it does not close the screen.
                stopLoading();
                connectModeManager.applyMode(ControllerActivity.this, false);
            }
        });
        subscriptionHolder.add(sub);
        sub = EventBus.observable(MouseControllerAction.class, "MouseControllerLogic.action_control_failed").subscribe(new Consumer<MouseControllerAction>() {
            @Override
            public void accept(MouseControllerAction event) throws Exception {
                stopLoading();
                StatisticsUtil.onEvent("client_remote_control_failure");
                // arg2 is formatted into the control_failed text, and the screen closes only when
                // the dialog runs its callback. controlLost stays false, so finishing still posts
                // a stop request.
                int resultCode = event.getArg2();
                AppHolder.getViewHelper().showTipDialog(ControllerActivity.this, getString(R.string.control_failed, resultCode), new Runnable() {
                    @Override
                    public void run() {
                        finishWithResult();
                    }
                });
            }
        });
        subscriptionHolder.add(sub);
        sub = EventBus.observable(MouseControllerAction.class, "MouseControllerLogic.action_control_out_of_range").subscribe(new Consumer<MouseControllerAction>() {
            @Override
            public void accept(MouseControllerAction event) throws Exception {
                stopLoading();
                // The screen closes only from the dialog callback, and controlLost is not set
                // here, so finish still posts a stop request.
                AppHolder.getViewHelper().showMessageDialog(ControllerActivity.this, R.string.control_occupy, new Runnable() {
                    @Override
                    public void run() {
                        finishWithResult();
                    }
                });
                StatisticsUtil.onEvent("client_remote_control_failure");
            }
        });
        subscriptionHolder.add(sub);
        sub = EventBus.observable(MouseControllerAction.class, "MouseControllerLogic.action_server_exit").subscribe(new Consumer<MouseControllerAction>() {
            @Override
            public void accept(MouseControllerAction event) throws Exception {
                // controlLost is set before finishing, so finish does not send a stop request to a
                // server that has already exited.
                controlLost = true;
                stopLoading();
                int reason = event.getArg1();
                // For reason 2, a dialog is shown and the screen finishes from its callback; any
                // other reason finishes at once.
                if (reason == 2) {
                    // 代表被主控投屏抢占
                    AppHolder.getViewHelper().showMessageDialog(ControllerActivity.this, R.string.master_control_occupy, new Runnable() {
                        @Override
                        public void run() {
                            finishWithResult();
                        }
                    });
                } else {
                    finishWithResult();
                }
            }
        });
        subscriptionHolder.add(sub);
    }
}
