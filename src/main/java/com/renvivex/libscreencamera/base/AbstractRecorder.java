/*
 * Base recorder that sits between a SurfaceDrawTask, which renders frames onto registered targets
 * on its own thread, and a VideoEncoder, and passes their callbacks on to registered
 * FrameListeners. The encoder and drawTask fields are protected and are set outside this class
 * from what createEncoder and createDrawTask build. startCapture runs the draw task on a new
 * thread, and release tears down the encoder, the draw task and the listener list. Draw pre, post
 * and idle callbacks go to one optional FrameCallback, while errors and frame bytes go to every
 * listener. The recordFinished flag links onRecordFinished to onStarted, so a draw task that
 * starts after the recording ended is released at once.
 */
package com.renvivex.libscreencamera.base;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Handler;

import com.renvivex.libscreencamera.utils.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import listener.FrameListener;
import render.RenderTarget;
import render.Size2;

public abstract class AbstractRecorder implements VideoEncoder.EncoderListener, SurfaceDrawTask.DrawTaskListener, SurfaceDrawTask.FrameCallback {

    private static final String TAG = "com.renvivex.libscreencamera." + AbstractRecorder.class.getSimpleName();
    public static final int DEFAULT_FRAME_RATE = 30;
    public static final int DEFAULT_IFRAME_INTERVAL = 20;
    protected VideoEncoder encoder;
    protected SurfaceDrawTask drawTask;
    /**
     * Copy-on-write list, so the notify loops can iterate while other threads add or remove
     * listeners; release sets it to null, after which add, remove and notify calls do nothing.
     */
    protected List<FrameListener> listeners;
    protected boolean paused = false;
    /**
     * When false, startCapture does nothing and isCapturing reports paused instead of capturing.
     */
    protected boolean realTime = true;
    protected VideoEncoder.EncoderCallback encoderCallback;
    private boolean capturing = false;
    /**
     * Set by onRecordFinished, cleared by createDrawTask and read by onStarted.
     */
    private boolean recordFinished;
    protected SurfaceDrawTask.FrameCallback frameCallback;

    private Handler handler;

    public AbstractRecorder() {
        listeners = new CopyOnWriteArrayList<>();
    }

    private void notifyError(int err, String msg) {
        if (listeners == null) {
            return;
        }
        for (FrameListener listener : listeners) {
            if (listener != null) {
                listener.onError(err, msg);
            }
        }
    }

    private void notifyFrameBytes(byte[] data, int size, long timestamp) {
        if (listeners == null) {
            return;
        }
        for (FrameListener listener : listeners) {
            if (listener != null) {
                listener.onFrameBytes(data, size, timestamp);
            }
        }
    }

    private void notifyEncodedFrame(byte[] data, int size, long timestamp) {
        if (listeners == null) {
            return;
        }
        for (FrameListener listener : listeners) {
            if (listener != null) {
                listener.onEncodedFrame(data, size, timestamp);
            }
        }
    }

    public void setEncoderCallback(VideoEncoder.EncoderCallback callback) {
        this.encoderCallback = callback;
        // Reports the current encode size right away if an encoder already exists; with no
        // encoder, the callback gets the size only from a later notifyEncoderSize call.
        notifyEncoderSize();
    }

    @Deprecated
    public void addListener(FrameListener listener) {
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    public void setFrameCallback(SurfaceDrawTask.FrameCallback callback) {
        this.frameCallback = callback;
    }

    protected SurfaceDrawTask createDrawTask(int width, int height, int desiredFps) {
        LogUtil.i(TAG, "encoder size: " + width + ", " + height);
        // Clears the finished flag so that onStarted does not release the new draw task because of
        // an earlier recording.
        recordFinished = false;
        return new SurfaceDrawTask(width, height, desiredFps);
    }

    @Override
    public void onPreDraw(RenderTarget target) {
        if (frameCallback != null) {
            frameCallback.onPreDraw(target);
        }
    }

    /**
     * Registers this recorder as the encoder listener, so encoder errors, raw bytes and encoded
     * frames come back into this class; the flip and bitrate values come from the overridable
     * isVerticalFlip and getBitrate hooks.
     */
    protected VideoEncoder createEncoder(Size2 srcSize, Size2 destSize, float frameRate, int frameInterval, HashMap<String, Integer> ksyOptions, boolean enableAutoBitrate) {
        return new VideoEncoder.Builder()
                .setSrcSize(srcSize)
                .setDestSize(destSize)
                .setFrameInterval(frameInterval)
                .setOptions(ksyOptions)
                .setFrameRate(frameRate)
                .setListener(this)
                .setVerticalFlip(isVerticalFlip())
                .setAutoBitrate(enableAutoBitrate)
                .setBitrate(getBitrate())
                .build();
    }

    protected boolean isVerticalFlip() {
        return false;
    }

    public void startCapture() {
        // Starts the task's run loop on a dedicated thread only once; later calls are ignored
        // until release clears the flag, and non-real-time recorders never start it here.
        if (capturing || !realTime) {
            return;
        }
        new Thread(drawTask, TAG + "capture").start();
        capturing = true;
    }

    protected void prepareEncoder() {
        if (encoder != null) {
            encoder.prepare();
        }
    }

    public void release() {
        capturing = false;
        paused = false;
        // Clearing frameCallback first stops the onPreDraw, onPostDraw and onIdle forwards in this
        // class; dropping the listener list at the end turns any later notify call into a no-op.
        frameCallback = null;
        if (encoder != null) {
            encoder.release();
        }
        if (drawTask != null) {
            drawTask.release();
        }
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

    @Override
    public void onEncoderError(int err, String msg) {
        notifyError(err, msg);
    }

    @Override
    public void onEncoderFrameBytes(byte[] data, int size, long timestamp) {
        notifyFrameBytes(data, size, timestamp);
    }

    @Override
    public void onError(int errCode, String errMsg) {
        notifyError(errCode, errMsg);
    }

    @Override
    public void onStopped() {
    }

    @Override
    public void onStarted() {
        LogUtil.i(TAG, "on task start: " + recordFinished + ", " + (drawTask != null));
        // If the recording had already finished when the draw task started, the task is released
        // at once and onStopped is signalled instead of drawing.
        if (recordFinished && (drawTask != null)) {
            drawTask.release();
            onStopped();
        }
    }

    @Override
    public void onEncodedFrame(byte[] data, int size, long timestamp) {
        notifyEncodedFrame(data, size, timestamp);
    }

    @Override
    public void onRecordFinished() {
        LogUtil.i(TAG, "Video record finished");
        recordFinished = true;
    }

    public void addFrameListener(FrameListener listener) {
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    public void setRotation(int rotation) {
        encoder.setRotation(rotation);
    }

    public void setSize(int width, int height) {
        if (encoder != null) {
            encoder.setSize(width, height);
        }
    }

    public void setOptions(HashMap<String, Integer> ksyOptions) {
        if (encoder != null) {
            encoder.setOptions(ksyOptions);
        }
    }

    public void setDropFrameMs(int dropFrameMs) {
        if (drawTask != null) {
            drawTask.setDropFrameMs(dropFrameMs);
        }
    }

    public void restartEncoder() {
        if (encoder != null) {
            encoder.restart();
            // The Handler binds to the Looper of the first thread that calls this method, so that
            // thread must have a Looper; later calls reuse the same Handler.
            if (handler == null) {
                handler = new Handler();
            }
            // After the restart, requestDraw runs 300 ms later; it replaces any pending draw
            // message with a new one.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (drawTask != null) {
                        drawTask.requestDraw();
                    }
                }
            }, 300);
        }
    }

    /**
     * Default value passed to the encoder builder; subclasses override it to supply a bitrate.
     */
    protected int getBitrate() {
        return -1;
    }

    @Override
    public void onPostDraw(RenderTarget target) {
        if (frameCallback != null) {
            frameCallback.onPostDraw(target);
        }
    }

    /**
     * Reads from the framebuffer of the GL context that is current on the calling thread, so it
     * must run where the draw task's context is current. For 1280x720 the buffer is 1280*720*4 =
     * 3,686,400 bytes. glReadPixels delivers the bottom row first, and nothing here flips the
     * rows.
     */
    public Bitmap captureBitmap() {
        int width = drawTask.getWidth();
        int heigth = drawTask.getHeight();
        ByteBuffer buf = ByteBuffer.allocateDirect(width * heigth * 4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.clear();
        long time = System.currentTimeMillis();
        GLES20.glReadPixels(0, 0, width, heigth, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, buf);
        LogUtil.i(TAG, "glReadPixels cost: " + (System.currentTimeMillis() - time) + " ms");
        Bitmap bitmap = Bitmap.createBitmap(width, heigth, Bitmap.Config.ARGB_8888);
        // Resets the position to 0 so that copyPixelsFromBuffer reads from the start of the pixel
        // data.
        buf.clear();
        bitmap.copyPixelsFromBuffer(buf);
        return bitmap;
    }

    protected boolean isValidRotation(int rotation) {
        return rotation == 0 || 90 == rotation || 180 == rotation || 270 == rotation;
    }

    public boolean isCapturing() {
        // Real-time recorders report whether startCapture ran; other recorders report the paused
        // flag.
        if (realTime) {
            return capturing;
        }
        return paused;
    }

    @Override
    public void onIdle() {
        if (frameCallback != null) {
            frameCallback.onIdle();
        }
    }

    protected void notifyEncoderSize() {
        // Does nothing until both an encoder and an encoder callback exist.
        if (encoder != null && encoderCallback != null) {
            encoderCallback.onEncodeSize(encoder.getEncodeSize().width,
                    encoder.getEncodeSize().height, encoder.getFrameRate());
        }
    }

    /**
     * Lets subclasses send an error to all listeners through the same path used for encoder and
     * draw-task errors.
     */
    protected void notifyErrorRaw(int errCode, String errMsg) {
        notifyError(errCode, errMsg);
    }

    public void removeListener(FrameListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }
}
