/*
 * Holds layout settings for code frames: a switch-connect-mode flag, normal and advance code
 * counts, and pixel sizes of frames and dividers. All are read once from app resources. The
 * holder-class idiom creates the single instance on the first getInstance call, which reads
 * resources through AppHolder's context, so that context has to exist by then. The values never
 * change afterwards, and the getters return the cached fields.
 */
package com.renvivex.swstclient.util;

import android.content.res.Resources;

import app.AppHolder;
import com.renvivex.swstclient.R;

public class CodeFrameConfig {
    private boolean switchConnectMode;
    private int normalCodeCount;
    private int advanceCodeCount;
    private int normalCodeFrameSize;
    private int advanceCodeFrameWidth;
    private int advanceCodeFrameHeight;
    private int normalCodeFrameDividerSize;
    private int advanceCodeFrameDividerSize;

    /**
     * The JVM initialises InstanceHolder only on first access and does so once, which gives lazy,
     * thread-safe creation without locking.
     */
    private static class InstanceHolder {
        private static final CodeFrameConfig INSTANCE = new CodeFrameConfig();

        static CodeFrameConfig get() {
            return INSTANCE;
        }
    }

    public static CodeFrameConfig getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Private, so getInstance is the only way to obtain the loaded configuration.
     */
    private CodeFrameConfig() {
        loadResources();
    }

    private void loadResources() {
        Resources res = AppHolder.getInstance().getContext().getResources();

        switchConnectMode = res.getBoolean(R.bool.is_support_switch_connect_mode);
        normalCodeCount = res.getInteger(R.integer.normal_code_count);
        advanceCodeCount = res.getInteger(R.integer.advance_code_count);

        // getDimensionPixelSize converts each dimension to whole pixels for the current display,
        // rounding so that a non-zero size is at least one pixel.
        normalCodeFrameSize = res.getDimensionPixelSize(R.dimen.normal_code_frame_size);
        advanceCodeFrameWidth = res.getDimensionPixelSize(R.dimen.advance_code_frame_width);
        advanceCodeFrameHeight = res.getDimensionPixelSize(R.dimen.advance_code_frame_height);
        normalCodeFrameDividerSize = res.getDimensionPixelSize(R.dimen.normal_code_frame_divider_size);
        advanceCodeFrameDividerSize = res.getDimensionPixelSize(R.dimen.advance_code_frame_divider_size);
    }

    public int getAdvanceCodeCount() {
        return advanceCodeCount;
    }

    public int getAdvanceCodeFrameDividerSize() {
        return advanceCodeFrameDividerSize;
    }

    public int getAdvanceCodeFrameHeight() {
        return advanceCodeFrameHeight;
    }

    public int getAdvanceCodeFrameWidth() {
        return advanceCodeFrameWidth;
    }

    public int getNormalCodeCount() {
        return normalCodeCount;
    }

    public int getNormalCodeFrameDividerSize() {
        return normalCodeFrameDividerSize;
    }

    public int getNormalCodeFrameSize() {
        return normalCodeFrameSize;
    }

    public boolean isSwitchConnectMode() {
        return switchConnectMode;
    }
}
