package com.renvivex.swstclient.module.base.component.params;

public class EncodeParams {
    private final int width;
    private final int height;
    private final int frameRate;
    private final boolean enabled;
    private final boolean resolutionChanged;

    public EncodeParams(int width, int height, int frameRate, boolean enabled, boolean resolutionChanged) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.enabled = enabled;
        this.resolutionChanged = resolutionChanged;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isResolutionChanged() {
        return resolutionChanged;
    }

    @Override
    public String toString() {
        return width + "x" + height + "@" + frameRate + (enabled ? "" : " disabled") + (resolutionChanged ? " resized" : "");
    }
}
