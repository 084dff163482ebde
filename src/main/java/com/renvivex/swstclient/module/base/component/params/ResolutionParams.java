package com.renvivex.swstclient.module.base.component.params;

public class ResolutionParams {
    private final int width;
    private final int height;

    public ResolutionParams(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
