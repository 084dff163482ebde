package com.renvivex.libmyousdk;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.renvivex.libmyousdk.api.UpdateApi;
import com.renvivex.libmyousdk.config.AppConfig;
import com.renvivex.libmyousdk.model.CheckInfo;
import com.renvivex.libmyousdk.model.DubboResponseInfo;
import com.renvivex.libmyousdk.net.RetrofitManager;
import com.renvivex.libmyousdk.updatecheck.UpdateCallback;
import com.renvivex.libmyousdk.utils.OtaPrefs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Update checks against the update service. Results arrive on the main thread.
 */
public class ConnectServerLogic {
    private static final String TAG = "ConnectServerLogic";
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_SERVICE = -2;
    private static final ConnectServerLogic INSTANCE = new ConnectServerLogic();

    public static ConnectServerLogic getInstance() {
        return INSTANCE;
    }

    /**
     * The service's base url is the gateway url kept in OtaPrefs when one is set, else R.string.ota_base_url.
     */
    public void init(Application application, boolean debugMode, boolean loggingEnabled) {
        AppConfig config = new AppConfig.Builder()
                .setApplication(application)
                .setDebugMode(debugMode)
                .setLoggingEnabled(loggingEnabled)
                .setBaseUrl(application.getString(R.string.ota_base_url))
                .build();
        String gatewayUrl = OtaPrefs.getInstance().getDubboUrl();
        if (!TextUtils.isEmpty(gatewayUrl)) {
            config.setBaseUrl(gatewayUrl);
        }
    }

    public void checkPlayAppInfo(String packageName, UpdateCallback callback) {
        CheckInfo checkInfo = new CheckInfo();
        checkInfo.setAppKey(packageName);
        checkInfo.setPlatform("android");
        checkInfo.setBoard(Build.BOARD);
        checkInfo.setPolicyId(OtaPrefs.getInstance().getPolicyId());
        checkInfo.setCustomerTag(AppConfig.getInstance().getCustomTag());
        RetrofitManager.getInstance().getRetrofit(AppConfig.getInstance().getBaseUrl()).create(UpdateApi.class)
                .checkPlayAppInfo(checkInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (DubboResponseInfo.STATUS_OK.equals(response.getStatus())) {
                        callback.onResult(response.getData());
                    } else {
                        Log.w(TAG, "check " + packageName + " refused: " + response);
                        callback.onFailed(ERROR_SERVICE);
                    }
                }, e -> {
                    Log.w(TAG, "check " + packageName + " failed", e);
                    callback.onFailed(ERROR_NETWORK);
                });
    }
}
