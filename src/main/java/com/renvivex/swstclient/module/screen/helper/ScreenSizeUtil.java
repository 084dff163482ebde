/*
 * Picks a capture size that fits the hardware encoder's limits from ScreenHelper while keeping the
 * live screen's aspect ratio. When no usable limit is found, it returns the system size unchanged.
 */
package com.renvivex.swstclient.module.screen.helper;

import android.util.Size;

import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.base.util.DeviceUtils;

public final class ScreenSizeUtil {
    private static final String TAG = "ScreenUtil";

    public static Size getScreenSize() {
        int systemWidth = DeviceUtils.getScreenWidth();
        int systemHeight = DeviceUtils.getScreenHeight();
        // Width over height; each scaled side below is this ratio applied to the other side,
        // truncated to int.
        float ratio = (float) systemWidth / systemHeight;
        int finaleWidth;
        int finaleHeight;

        Logger.info(TAG, "system width: " + systemWidth + " system height: " + systemHeight + " ratio:" + ratio);

        // Landscape: the encoder's maximum height for the screen width decides. For 2400x1200
        // (ratio 2.0), a maximum of 1080 gives 2160x1080; a maximum of 1200 or more keeps
        // 2400x1200.
        if (systemWidth > systemHeight) {
            int tmpWidth = ScreenHelper.getInstance().getMaxHeightFor(systemWidth);
            Logger.info(TAG, "tmpHeight: " + tmpWidth);
            // A result of 0 means the screen width is unsupported or no encoder is known; the
            // maximum width for the screen height is tried next, and the height is derived from
            // it.
            if (tmpWidth == 0) {
                tmpWidth = ScreenHelper.getInstance().getMaxWidthFor(systemHeight);
                Logger.info(TAG, "getSupportedWidth: " + tmpWidth);
                if (tmpWidth != 0) {
                    finaleHeight = (int) ((float) tmpWidth / ratio);
                    finaleWidth = tmpWidth;
                    Logger.info(TAG, "calculate height with ratio");
                } else {
                    finaleHeight = systemHeight;
                    finaleWidth = systemWidth;
                }
            } else if (tmpWidth == systemHeight || tmpWidth > systemHeight) {
                finaleHeight = systemHeight;
                finaleWidth = systemWidth;
            } else {
                finaleHeight = tmpWidth;
                finaleWidth = (int) ((float) tmpWidth * ratio);
                Logger.info(TAG, "calculate width with ratio");
            }
        } else {
            // Portrait: width follows the ratio. It stays the system size unless the encoder
            // width is smaller and passes the ratio check.
            finaleHeight = ScreenHelper.getInstance().adjustHeight(systemHeight);
            // 0 means no encoder data, so the system height is kept.
            if (finaleHeight == 0) {
                finaleHeight = systemHeight;
            }
            // For 1200x2400 (ratio 0.5) with heights capped at 1920, this gives a width of 960.
            int finaleWidthByRatio = (int) ((float) finaleHeight * ratio);
            int getSupportedWidth = ScreenHelper.getInstance().adjustWidth(finaleWidthByRatio);
            Logger.info(TAG, "finaleHeight: " + finaleHeight + " getSupportedWidth: " + getSupportedWidth);

            // Falls back to the full system size when the width is unknown, not below the screen
            // width, or fails the ratio check. In the 1200x2400 example, if 960 is a supported
            // width it passes, and the result is 960x1920.
            if (getSupportedWidth == 0
                    || getSupportedWidth == systemWidth
                    || getSupportedWidth > systemWidth
                    || !isAspectRatioValid(systemWidth, getSupportedWidth)) {
                finaleWidth = systemWidth;
                finaleHeight = systemHeight;
            } else {
                finaleWidth = getSupportedWidth;
                Logger.info(TAG, "calculate height with ratio");
            }
        }
        Logger.info(TAG, "finial width: " + finaleWidth + " finial height: " + finaleHeight);
        return new Size(finaleWidth, finaleHeight);
    }

    private static boolean isAspectRatioValid(int systemWidth, int getSupportedWidth) {
        // Integer division: 1200/960 = 1 passes and 1200/600 = 2 fails, so the width must exceed
        // half the screen width.
        return systemWidth / getSupportedWidth < 2;
    }
}
