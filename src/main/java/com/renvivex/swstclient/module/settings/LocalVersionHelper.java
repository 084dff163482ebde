/*
 * Passes a version string to the IUpdater service found through ARouter and asks it to check for
 * an update against that version.
 */
package com.renvivex.swstclient.module.settings;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renvivex.swstclient.module.base.api.IUpdater;

/**
 * The local version the update check compares with; the develop screen sets another one and checks
 * once against it.
 */
public class LocalVersionHelper {

    public void setLocalVersion(String version) {
        ARouter.getInstance().navigation(IUpdater.class).checkUpdateAgainst(version);
    }
}
