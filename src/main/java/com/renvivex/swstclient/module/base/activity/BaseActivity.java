/*
 * The common base of feature screens, built on TranslucentBarActivity. onCreate runs a default
 * setup of createContentView then onSetup, unless useDefaultSetup says no. registerObserver adds a
 * subscription to two connection actions, which are routed to finish or to
 * onCommandLinkReconnection. Subclasses change behaviour by overriding the small hooks. All of
 * these return neutral defaults here.
 */
package com.renvivex.swstclient.module.base.activity;

import android.os.Bundle;
import android.view.View;

import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ActionEvent;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base of the feature screens. Back runs handleBack (by default: onBackStatistics, then finish).
 * A reconnect of the command link calls onCommandLinkReconnection; a screen whose
 * needCheckConnection is true closes when the receiver disconnects.
 */
public abstract class BaseActivity extends TranslucentBarActivity {
    /**
     * Alias of the inherited logTag and disposables, taken when the field initializers run after
     * the superclass constructor. All three containers are the same object.
     */
    protected final String tag = logTag;
    protected final CompositeDisposable subscriptionHolder = disposables;
    protected final CompositeDisposable compositeDisposable = disposables;

    /**
     * super.onCreate runs first, so the superclass setup is done before any content view is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning false skips both createContentView and onSetup, leaving the whole setup to the
        // subclass.
        if (useDefaultSetup()) {
            View view = createContentView();
            // A null view leaves the content to onSetup or the subclass. onSetup still runs.
            if (view != null) {
                setContentView(view);
            }
            onSetup();
        }
    }

    /**
     * false keeps the status bar inset out of the layout.
     */
    protected boolean isTopBarEnabled() {
        return true;
    }

    /**
     * With the top bar disabled, the layout is inflated here and passed to the View overload
     * instead of the layout-id path of the superclass.
     */
    @Override
    public void setContentView(int layoutResID) {
        if (isTopBarEnabled()) {
            super.setContentView(layoutResID);
        } else {
            // A null parent inflates the layout without parent layout params.
            setContentView(getLayoutInflater().inflate(layoutResID, null));
        }
    }

    @Override
    protected View getTopBarView() {
        return null;
    }

    /**
     * Hook. Returning false turns off the default setup in onCreate.
     */
    protected boolean useDefaultSetup() {
        return true;
    }

    /**
     * Hook. Returning null means no view is set by the default setup.
     */
    protected View createContentView() {
        return null;
    }

    protected void onSetup() {
    }

    /**
     * Hook. Returning true makes a receiver disconnect close this screen.
     */
    protected boolean needCheckConnection() {
        return false;
    }

    /**
     * Hook. It is called when a connect-complete event carries Boolean.TRUE.
     */
    protected void onCommandLinkReconnection() {
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Default back behaviour: statistics first, then finish. Subclasses may replace both.
     */
    protected void handleBack() {
        onBackStatistics();
        finish();
    }

    protected void onBackStatistics() {
    }

    /**
     * Adds to the superclass subscriptions. Both action names go to one handler that tells them
     * apart.
     */
    @Override
    public void registerObserver() {
        super.registerObserver();
        // The subscription lives in disposables, so it ends when that container is disposed.
        disposables.add(EventBus.observable(ActionEvent.class, "ConnectServerLogic.action_connect_complete",
                "ConnectServerLogic.action_server_response_disconnect").subscribe(this::onConnectionEvent));
    }

    /**
     * On disconnect, the screen finishes only if needCheckConnection is true. On connect complete,
     * only obj equal to Boolean.TRUE counts, and false or null is ignored.
     */
    private void onConnectionEvent(ActionEvent event) {
        if ("ConnectServerLogic.action_server_response_disconnect".equals(event.getAction())) {
            if (needCheckConnection()) {
                finish();
            }
        } else if (Boolean.TRUE.equals(event.getObj())) {
            // An automatic connect is the command link coming back.
            onCommandLinkReconnection();
        }
    }
}
