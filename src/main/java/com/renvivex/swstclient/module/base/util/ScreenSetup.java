package com.renvivex.swstclient.module.base.util;

import com.renvivex.log.loglib.Logger;

/**
 * Start of a screen-sharing session: logs the display size the session starts from.
 */
public final class ScreenSetup {
    private ScreenSetup() {
    }

    public static void init() {
        Logger.info("ScreenSetup", "session screen " + DeviceUtils.getScreenWidth() + "x" + DeviceUtils.getScreenHeight());
    }
}
