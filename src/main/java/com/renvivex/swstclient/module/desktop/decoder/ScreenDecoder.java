/*
 * Decodes the remote screen's video through a GL draw task. The draw task's thread starts in the
 * constructor, and its onStart hands over the texture the codec decodes into. The screen's own
 * texture, given later through setSurface, becomes the place where frames are drawn. Every video
 * size change goes both to the draw task and to ScreenInfo, which touch mapping reads. Call
 * setRenderMode before setSurface, because the stored rotation is read only there.
 */
package com.renvivex.swstclient.module.desktop.decoder;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.desktop.mirroring.SurfaceDrawTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The remote desktop decoder: MediaCodec decodes into the texture of a GL draw task, which draws
 * each frame fitted (with zoom and pan) onto the screen's surface. The texture exists before the
 * codec is configured, so the codec never waits for the screen's surface.
 */
public class ScreenDecoder extends VideoDecoder implements SurfaceDrawTask.DrawListener {

    private final SurfaceDrawTask drawTask = new SurfaceDrawTask(null, 0, 1920, 1080);
    private final CountDownLatch drawStarted = new CountDownLatch(1);
    private final ScreenInfo screenInfo = new ScreenInfo();
    private int rotation;

    public ScreenDecoder() {
        drawTask.setListener(this);
        new Thread(drawTask, "ScreenDrawTask").start();
        try {
            // The wait gives up after one second even if onStart has not run, and surfaceTexture
            // stays unset until it does. An interrupt is flagged again rather than swallowed.
            drawStarted.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void setRenderMode(int rotation, int scale) {
        this.rotation = rotation;
        drawTask.setScale(scale);
    }

    public void setBackgroundColor(int color) {
        drawTask.setClearColor(color);
    }

    public ScreenInfo getScreenInfo() {
        return screenInfo;
    }

    public void setSurfaceSize(int width, int height) {
        drawTask.setViewSize(width, height);
    }

    @Override
    public void configure(int width, int height) {
        super.configure(width, height);
        // Reports the configured size at once, so ScreenInfo and the draw task's frame size follow
        // every configure and not only later size changes.
        notifyVideoSizeChanged(width, height);
    }

    /**
     * The screen's texture becomes the draw task's target; the codec keeps decoding into the draw
     * task's own texture.
     */
    @Override
    public void setSurface(SurfaceTexture screenTexture) {
        drawTask.setPrimarySurface(new Surface(screenTexture), rotation, 1f);
    }

    @Override
    protected void notifyVideoSizeChanged(int width, int height) {
        screenInfo.width = width;
        screenInfo.height = height;
        drawTask.setFrameSize(width, height);
        super.notifyVideoSizeChanged(width, height);
    }

    @Override
    public void releaseCodec() {
        // The texture reference is dropped before the codec is released. The draw task that owned
        // that texture is released last, after the codec that fed it.
        surfaceTexture = null;
        super.releaseCodec();
        drawTask.release();
    }

    @Override
    public boolean isCaptureDue() {
        // Capture is never requested from the draw task, so onCapture has nothing to do.
        return false;
    }

    @Override
    public void onCapture() {
    }

    @Override
    public void onStart() {
        surfaceTexture = drawTask.getSurfaceTexture();
        drawStarted.countDown();
    }

    @Override
    public void onStop() {
        Logger.info(tag, "draw task stopped");
    }

    /**
     * Size of the decoded picture, which is the remote screen.
     */
    public static class ScreenInfo {
        /**
         * volatile, so a size written on the decoder side is seen by readers on other threads
         * without locking.
         */
        private volatile int width;
        private volatile int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
