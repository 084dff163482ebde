/*
 * Asks ConnectServerLogic for the store's app info of a fixed package name and posts UpdateAction
 * events on the EventBus when the remote version is newer than the local one. checkUpdate starts
 * one checkPlayAppInfo request at a time, guarded by the isChecking flag. The shared
 * updateCallback clears that flag and then either compares versions or, on failure or an empty
 * result, schedules a retry. Retries happen only when the latest accepted checkUpdate asked for
 * them. They run on a Handler with exponentially growing delays, and currentRetryTime persists
 * across calls.
 */
package com.renvivex.swstclient.update;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvivex.libmyousdk.ConnectServerLogic;
import com.renvivex.libmyousdk.model.PlayAppInfo;
import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.base.api.IUpdater;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.UpdateAction;
import com.renvivex.swstclient.module.base.util.VersionUtil;

import com.renvivex.libmyousdk.updatecheck.UpdateCallback;

@Route(path= "/main/updater")
public class Updater implements IUpdater {
    private ConnectServerLogic updateChecker = ConnectServerLogic.getInstance();
    /**
     * Taken from the latest checkUpdate call that was not rejected as a duplicate.
     * checkUpdateAgainst passes false, so debug-version checks do not retry.
     */
    private boolean retryOnFailed = false;

    /**
     * Set while a checkPlayAppInfo request is in flight; checkUpdate ignores new requests until
     * a callback clears it.
     */
    private volatile boolean isChecking = false;

    private static int maxRetryCount = 5;
    /**
     * Incremented only by retryCheckPlayAppInfo and reset only when it reaches maxRetryCount. A
     * successful result leaves it unchanged, so a later failed check continues the backoff from
     * the current count.
     */
    private int currentRetryTime = 0;
    /**
     * Handler() with no Looper argument binds to the looper of the thread that constructs the
     * Updater, so delayed retries run on that thread.
     */
    private Handler retryHandler = new Handler();
    /**
     * When non-empty, replaces the built-in local version in compareWithLocalVersion. It stays set
     * for every later check, not just the one started by checkUpdateAgainst.
     */
    private String debugVersion = null;
    @Override
    public void init(Context context) {
        // The checker is given the Application obtained from the context, not the context itself.
        updateChecker.init((Application)context.getApplicationContext(), false, false);
    }

    @Override
    public void checkUpdateAgainst(String version) {
        debugVersion = version;
        checkUpdate(false);
    }

    /**
     * One callback object serves both the first request and every retry, so both paths share the
     * same result handling.
     */
    private UpdateCallback updateCallback = new UpdateCallback() {
        @Override
        public void onFailed(int errorCode) {
            Logger.info("Fun-Update", "check update failed for errorCode: " + errorCode);
            // Cleared before scheduling a retry, so checkUpdate can accept a new request while a
            // retry is only waiting on the handler.
            isChecking = false;
            scheduleDelayedRetry();
        }

        @Override
        public void onResult(PlayAppInfo result) {
            isChecking = false;
            Logger.info("Fun-Update", "check update result: " + result);
            // A null or empty result is treated like a failure and goes to the retry path.
            if (result != null && !result.isEmpty()) {
                compareWithLocalVersion(result);
            } else {
                scheduleDelayedRetry();
            }
        }

    };

    private void compareWithLocalVersion(PlayAppInfo result) {
        // Built-in version used as the local version unless debugVersion overrides it.
        String localVersion = "5.10.0.4042";
        Logger.info("Fun-Update", "compareVerWithLocal localVersion: " + localVersion + " localDebugVersion: " + debugVersion);
        if (!TextUtils.isEmpty(debugVersion)) {
            localVersion = debugVersion;
        }

        // Only a strictly positive comparison posts the events, so an equal or older remote
        // version does nothing.
        if (VersionUtil.compare(result.getAppVersion(), localVersion) > 0) {
            Logger.info("Fun-Update", "has new version, post ACTION_SHOW_NEW_VERSION_DIALOG");
            // The hint event is posted before the dialog event, and only the dialog event carries
            // the PlayAppInfo result.
            EventBus.getInstance().post(new UpdateAction("UpdateLogic.action_show_update_hint"));
            EventBus.getInstance().post(new UpdateAction("UpdateLogic.action_show_update_dialog", result));
        }
    }

    /**
     * Bypasses the isChecking guard in checkUpdate and sets the flag itself after sending the
     * request.
     */
    private void retryCheckPlayAppInfo() {
        ++currentRetryTime;
        Logger.info("Fun-Update", "retry check play app info");
        updateChecker.checkPlayAppInfo("com.renvivex.collage.client2", updateCallback);
        isChecking = true;
    }

    /**
     * Example: the first failure with retry enabled and a count of 2 waits 2^2 * 1000 = 4000 ms.
     * The retry then raises the count to 3, so the next failure waits 8000 ms.
     */
    private void scheduleDelayedRetry() {
        Logger.info("Fun-Update", "retry check play app info retryOnFailed: " + retryOnFailed + " currentRetryTime: " + currentRetryTime);
        if (!retryOnFailed) {
            return;
        }

        // Once five retries have run, the counter resets and retrying stops. Before that, the
        // delays are 1, 2, 4, 8 and 16 s, for counts 0 to 4.
        if (currentRetryTime == maxRetryCount) {
            // Reaching the limit ends the chain without posting anything, so the next failure
            // after a new checkUpdate waits 1 s again.
            currentRetryTime = 0;
        } else {
            // exponential backoff: 2^retryCount seconds
            retryHandler.postDelayed(() -> retryCheckPlayAppInfo(), (long) Math.pow(2, currentRetryTime) * 1000);
        }
    }

    @Override
    public void checkUpdate(boolean isRetryOnFailed) {
        Logger.info("Fun-Update", "checkUpdate retryOnFailed: " + isRetryOnFailed + " isCheckingUpdate: " + isChecking);
        // A call made while a request is in flight is dropped entirely, including its retry flag.
        if (isChecking) {
            return;
        }
        retryOnFailed = isRetryOnFailed;
        updateChecker.checkPlayAppInfo("com.renvivex.collage.client2", updateCallback);
        isChecking = true;
    }
}
