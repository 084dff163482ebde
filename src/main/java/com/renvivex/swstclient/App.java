/*
 * Application-level module exposed by the router at /main/app, supplying context, build info,
 * configuration and a shared ViewModel store to other modules. init must run first. It stores the
 * context and computes a run mode by comparing the built version code with the one saved in
 * preferences, and several getters depend on that stored context or mode. On a first install it
 * also writes a default clarity option.
 */
package com.renvivex.swstclient;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.ViewModelStoreOwner;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.talretec.libdatastore.LocalDataManager;
import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.activity.MainActivity;
import com.renvivex.swstclient.module.base.api.IApp;
import com.renvivex.swstclient.module.base.util.PreferenceUtil;
import com.renvivex.swstclient.module.controller.logic.ControlLogic;

import appcore.LogicProvider;
import appcore.ModuleConfig;

@Route(path = "/main/app")
public class App implements IApp {
    private static final String TAG = "App";

    private Context context;
    private int runMode;
    private boolean debug;
    private AppViewModelStoreOwner viewModelStoreOwner;

    /**
     * Returns -1 when no version was saved (a saved value of 0), 1 when this build is newer than
     * the saved one, and 0 when it is equal or older. Only the first two cases store the current
     * code. For example, a saved 4000 with this build's 4042 stores 4042 and returns 1, while a
     * saved 5000 returns 0 and keeps 5000.
     */
    private int initRunMode() {
        int currentV = AppBuildConfig.VERSION_CODE;
        int sv = PreferenceUtil.getInt("version_code");
        Logger.log(TAG, "initRunMode currentVersionCode: " + currentV + " savedVersionCode: " + sv);
        if (currentV == sv) {
            return 0;
        } else {
            if (sv == 0) {
                PreferenceUtil.putInt("version_code", AppBuildConfig.VERSION_CODE);
                return -1;
            } else {
                if (currentV > sv) {
                    PreferenceUtil.putInt("version_code", AppBuildConfig.VERSION_CODE);
                    return 1;
                } else {
                    return 0;
                }
            }
        }

    }

    @Override
    public LogicProvider getAppState() {
        return new LogicProvider() {
            @Override
            public Class<?> getLogicClass() {
                return ControlLogic.class;
            }
        };
    }

    @Override
    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Returns the run mode computed in init, not the build's version code.
     */
    @Override
    public int getVersionCode() {
        return runMode;
    }

    @Override
    public String getVersionName() {
        return AppBuildConfig.VERSION_NAME;
    }

    /**
     * NEW_TASK is needed because the stored context may not be an Activity.
     */
    @Override
    public void restart() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Created on first use and then reused, so every caller shares one store.
     */
    @Override
    public ViewModelStoreOwner getViewModelStoreOwner() {
        if (viewModelStoreOwner == null) viewModelStoreOwner = new AppViewModelStoreOwner();
        return viewModelStoreOwner;
    }

    @Override
    public String getChannel() {
        return AppBuildConfig.PACKAGE_NAME;
    }

    @Override
    public boolean isDebug() {
        return debug;
    }

    @Override
    public ModuleConfig getConfig() {
        return AppConfig.getInstance();
    }

    @Override
    public void init(Context context) {
        this.context = context;
        this.runMode = initRunMode();
        Logger.log(TAG, "mRunMode: " + runMode);
        // -1 means first install, so the clarity option is seeded only on that run.
        if (runMode == -1) {
            LocalDataManager.INSTANCE.write("key_clarity_option", 4);
        }
    }

    @Override
    public String getProcessName() {
        return context.getString(R.string.app_name);
    }

    /**
     * getName returns the build date and getVersion the build hash, not the app name or version
     * name.
     */
    @Override
    public AppInfo getAppInfo() {
        return new AppInfo() {
            @Override
            public String getName() {
                return AppBuildConfig.BUILD_DATE;
            }

            @Override
            public String getVersion() {
                return AppBuildConfig.BUILD_HASH;
            }
        };
    }
}
