package com.renvivex.libscreencamera.recorders;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.view.Surface;

import com.renvivex.libscreencamera.MediaCodecInitException;
import com.renvivex.libscreencamera.base.AbstractRecorder;
import com.renvivex.libscreencamera.base.VideoEncoder;
import com.renvivex.libscreencamera.utils.LogUtil;

import java.util.HashMap;

import render.RenderTarget;
import render.Size2;

/**
 * Records the MediaProjection: a virtual display draws into the draw task's texture, the task
 * draws into the encoder's input Surface. The bitrate is width x height x bitrate factor.
 */
public class ScreenRecorder extends AbstractRecorder {
    private static final String TAG = "com.renvivex.libscreencamera.ScreenRecorder";
    private final MediaProjection projection;
    private final int maxSide;
    private final boolean controlFrameRate;
    private float bitrateFactor;
    private int captureWidth;
    private int captureHeight;
    private VirtualDisplay virtualDisplay;
    private RenderTarget target;
    private boolean encoding = true;

    public ScreenRecorder(MediaProjection projection, int captureWidth, int captureHeight, int width, int height,
                          int maxSide, HashMap<String, Integer> options, boolean controlFrameRate,
                          float bitrateFactor, boolean autoBitrate, int desiredFps) throws MediaCodecInitException {
        this.projection = projection;
        this.captureWidth = captureWidth;
        this.captureHeight = captureHeight;
        this.maxSide = maxSide;
        this.controlFrameRate = controlFrameRate;
        this.bitrateFactor = bitrateFactor;
        encoder = createEncoder(new Size2(captureWidth, captureHeight), new Size2(width, height), desiredFps,
                DEFAULT_IFRAME_INTERVAL, options, autoBitrate);
        try {
            prepareEncoder();
        } catch (RuntimeException e) {
            throw new MediaCodecInitException("screen encoder init failed", e);
        }
        drawTask = createDrawTask(captureWidth, captureHeight, desiredFps);
        drawTask.setListener(this);
    }

    @Override
    protected int getBitrate() {
        Size2 size = encoder != null ? encoder.getEncodeSize() : new Size2(captureWidth, captureHeight);
        return (int) (size.width * size.height * bitrateFactor);
    }

    /**
     * The draw task's GL thread is up: the projection now draws into its texture.
     */
    @Override
    public void onStarted() {
        super.onStarted();
        LogUtil.i(TAG, "capture " + captureWidth + "x" + captureHeight + " maxSide " + maxSide + " controlFrameRate " + controlFrameRate);
        if (projection != null) {
            virtualDisplay = projection.createVirtualDisplay(TAG, captureWidth, captureHeight, 1,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, new Surface(drawTask.getSurfaceTexture()), null, null);
        }
        attachTarget();
    }

    private void attachTarget() {
        Size2 size = encoder.getEncodeSize();
        target = new RenderTarget(encoder.getInputSurface(), size.width, size.height, encoder.getRotation(), encoder.isVerticalFlip(), this);
        target.setDrawEnabled(encoding && !paused);
        drawTask.addSurface(target);
        notifyEncoderSize();
    }

    public boolean isSizeChanged(int width, int height) {
        Size2 size = encoder.getEncodeSize();
        return size.width != width || size.height != height;
    }

    public void resize(int width, int height) {
        captureWidth = width;
        captureHeight = height;
        drawTask.updateSize(width, height);
        if (virtualDisplay != null) {
            virtualDisplay.resize(width, height, 1);
        }
        updateResolution(width, height);
    }

    public void updateResolution(int width, int height) {
        setSize(width, height);
        restart();
    }

    public void pause() {
        paused = true;
        if (target != null) {
            target.setDrawEnabled(false);
        }
    }

    /**
     * A new codec means a new input Surface: the old target goes, the new one is drawn.
     */
    public void restart() {
        paused = false;
        if (target != null) {
            drawTask.removeSurface(target);
            target = null;
        }
        try {
            encoder.restart();
        } catch (RuntimeException e) {
            notifyErrorRaw(VideoEncoder.ERROR_CODEC, e.getMessage());
            return;
        }
        attachTarget();
    }

    public void setBitrateFactor(float factor) {
        bitrateFactor = factor;
        encoder.setBitrate(getBitrate());
    }

    public void setBitrate(int bps) {
        encoder.setBitrate(bps);
    }

    public void requestKeyFrame() {
        encoder.requestKeyFrame();
    }

    public void enableEncoding() {
        encoding = true;
        if (target != null) {
            target.setDrawEnabled(!paused);
        }
    }

    public void disableEncoding() {
        encoding = false;
        if (target != null) {
            target.setDrawEnabled(false);
        }
    }

    public void setDesiredFps(int fps) {
        drawTask.setDesiredFps(fps);
    }

    @Override
    public void setRotation(int rotation) {
        super.setRotation(rotation);
        if (target != null) {
            target.setRotation(rotation);
        }
    }

    @Override
    public void release() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        super.release();
    }
}
