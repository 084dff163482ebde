package com.renvivex.swstclient.module.base.component.params;

import android.graphics.Point;

/**
 * A pointer motion: an offset (x, y) or scroll distance, with the size (width, height) it is
 * measured against.
 */
public class MotionParams {
    private final int width;
    private final int height;
    private float x;
    private float y;
    private float distance;

    public MotionParams(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public MotionParams(Point size, float distance) {
        this(size.x, size.y);
        this.distance = distance;
    }

    public MotionParams(float x, float y, Point size) {
        this(size.x, size.y);
        this.x = x;
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getDistance() {
        return distance;
    }
}
