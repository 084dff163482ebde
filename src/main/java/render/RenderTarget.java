/*
 * Holds what the draw task needs to draw into one output; everything is fixed at construction
 * except the rotation and the draw switch.
 */
package render;

import android.view.Surface;

import com.renvivex.libscreencamera.base.SurfaceDrawTask;

/**
 * One output of the draw task: a Surface (or an offscreen buffer when null) of the given size,
 * drawn with its rotation and flip while drawing is enabled. Identity is the key in the task's map.
 */
public class RenderTarget {
    private final Surface surface;
    private final int width;
    private final int height;
    /**
     * volatile so that a rotation or draw switch set on one thread is seen by another thread that
     * reads it without a lock.
     */
    private volatile int rotation;
    private final boolean flipVertical;
    /**
     * Starts true, so a new target is drawn until setDrawEnabled(false) is called.
     */
    private volatile boolean drawEnabled = true;
    /**
     * May be null, as it is for the camera preview; the camera's encoder target passes its
     * recorder.
     */
    private final SurfaceDrawTask.FrameCallback frameCallback;

    public RenderTarget(Surface surface, int width, int height, int rotation, boolean flipVertical,
                        SurfaceDrawTask.FrameCallback frameCallback) {
        this.surface = surface;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.flipVertical = flipVertical;
        this.frameCallback = frameCallback;
    }

    public Surface getSurface() {
        return surface;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    public boolean isDrawEnabled() {
        return drawEnabled;
    }

    public void setDrawEnabled(boolean drawEnabled) {
        this.drawEnabled = drawEnabled;
    }

    public SurfaceDrawTask.FrameCallback getFrameCallback() {
        return frameCallback;
    }
}
