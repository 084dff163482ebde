/*
 * Service interface through which modules reach app-wide state: the context, version name and
 * code, channel, debug flag, configuration, process name, a shared ViewModelStoreOwner and a
 * restart call.
 */
package com.renvivex.swstclient.module.base.api;

import android.content.Context;

import androidx.lifecycle.ViewModelStoreOwner;

import com.renvivex.swstclient.module.base.serviceloader.IServiceInterface;

import appcore.LogicProvider;
import appcore.ModuleConfig;

public interface IApp extends IServiceInterface {
    Context getContext();

    String getVersionName();

    int getVersionCode();

    LogicProvider getAppState();

    void setDebugMode(boolean debug);

    AppInfo getAppInfo();

    ViewModelStoreOwner getViewModelStoreOwner();

    String getChannel();

    void restart();

    boolean isDebug();

    ModuleConfig getConfig();

    String getProcessName();

    interface AppInfo {
        public String getName();

        public String getVersion();
    }

    /**
     * Status values run from -1 (invalid) through 0 (normal) to 1 (active).
     */
    int STATUS_INVALID = -1;
    int STATUS_NORMAL = 0;
    int STATUS_ACTIVE = 1;
}
