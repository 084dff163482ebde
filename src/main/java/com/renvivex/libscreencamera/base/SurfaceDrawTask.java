/*
 * EGL-backed render loop that owns one SurfaceTexture and copies its latest frame onto each
 * registered RenderTarget, each with its own rotation, vertical flip and window or offscreen EGL
 * surface. onStart builds the texture and the SurfaceTexture on the task thread and queues
 * drawRunnable. Each pass sleeps one frame interval, latches the newest image, draws the enabled
 * targets between their FrameCallback's onPreDraw and onPostDraw, then offers itself again as
 * MSG_DRAW, so drawing repeats until release. Adding or removing surfaces, size changes and
 * teardown are queued as events so that GL work runs on the task thread. addSurfaceAndWait and
 * updateSize block the caller for up to one second.
 */
package com.renvivex.libscreencamera.base;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.renvivex.libscreencamera.utils.LogUtil;
import com.renvivex.log.loglib.Logger;
import com.serenegiant.glutils.EGLBase;
import com.serenegiant.glutils.EglTask;
import com.serenegiant.glutils.GLDrawer2D;
import com.serenegiant.glutils.GLUtils;
import com.serenegiant.utils.MessageTask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import render.RenderTarget;

public class SurfaceDrawTask extends EglTask {

    private static final String TAG = "com.renvivex.libscreencamera." + SurfaceDrawTask.class.getSimpleName();
    private GLDrawer2D mRenderer;
    private SurfaceTexture mSurfaceTexture;
    private HandlerThread mHandlerThread;

    private int mWidth;
    private int mHeight;
    /**
     * Maps each target to the EGL surface created for it; it is read and changed by queued events
     * and by the draw runnable.
     */
    private HashMap<RenderTarget, EGLBase.IEglSurface> mSurfaceMap;
    /**
     * One-shot extra delay that other threads may set; it is guarded by this object's monitor,
     * which drawRunnable also locks.
     */
    private long dropFrameMs = 0;
    private DrawTaskListener mListener;
    private int mTextureId;
    private long drawIntervalMs;
    private static final int MSG_DRAW = 291;
    private static final int MSG_ALL = -1;
    /**
     * Texture transform latched from the SurfaceTexture on each pass; mvpMatrix is copied fresh
     * from it for each target, so one target's rotation never carries over to the next.
     */
    private final float[] mTextureTransform = new float[16];
    private final float[] mvpMatrix = new float[16];
    private Handler mHandler;
    private Runnable drawRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: at 30 fps the interval is 30 ms. After setDropFrameMs(100), this pass
            // sleeps 100 ms, dropFrameMs goes back to 0 and the next pass sleeps 30 ms again.
            long sleepTime = drawIntervalMs;
            synchronized (SurfaceDrawTask.this) {
                if (dropFrameMs > 0) {
                    sleepTime = Math.max(dropFrameMs, drawIntervalMs);
                    dropFrameMs = 0;
                }
            }
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Latches the newest producer image into mTextureId; it has to run on the thread that
            // owns the texture's GL context, which is this task thread.
            mSurfaceTexture.updateTexImage();
            mSurfaceTexture.getTransformMatrix(mTextureTransform);

            for (RenderTarget key : mSurfaceMap.keySet()) {
                FrameCallback callback = key.getFrameCallback();
                // Disabled targets are not drawn and their EGL surface is left as it was, but
                // their callback still gets onIdle on each pass.
                if (key.isDrawEnabled()) {
                    if (callback != null) {
                        callback.onPreDraw(key);
                    }
                    drawFrame(key);
                    if (callback != null) {
                        callback.onPostDraw(key);
                    }
                } else {
                    if (callback != null) {
                        callback.onIdle();
                    }
                }
            }
            // Switches back to the task's own EGL surface before clearing, so the clear and flush
            // do not land on the last target drawn.
            makeCurrent();
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glFlush();
            // Hands itself back under MSG_DRAW. processRequest() runs that object as a Runnable.
            offer(MSG_DRAW, this);
        }
    };

    /**
     * Rotating about the origin moves the 0..1 texture square out of range; these translations act
     * on coordinates before the rotation and bring the square back. Example for 180: x and y in
     * 0..1 shift to -1..0, and the half turn maps them back to 0..1.
     */
    private void applyRotation(int rotation) {
        switch (rotation) {
            case 90:
                Matrix.translateM(mvpMatrix, 0, -1, 0, 0);
                break;
            case 180:
                Matrix.translateM(mvpMatrix, 0, -1, -1, 0);
                break;
            case 270:
                Matrix.translateM(mvpMatrix, 0, 0, -1, 0);
                break;
        }
    }

    public SurfaceDrawTask(int width, int height, int desiredFps) {
        super(GLUtils.getSupportedGLVersion(), null, 0);
        initParams(width, height, desiredFps);
    }

    private void initParams(int width, int height, int desiredFps) {
        LogUtil.i(TAG, "initSurfaceDrawTask:" + width + " height:" + height + " desiredFps:" + desiredFps);
        mSurfaceMap = new HashMap<RenderTarget, EGLBase.IEglSurface>();
        mWidth = width;
        mHeight = height;
        // Example: 30 fps gives (long)33.33 = 33, minus 3 = 30 ms.
        drawIntervalMs = (long) (1000f / desiredFps) - 3;
    }

    private void doAddSurface(final RenderTarget key) {
        // Duplicate keys are ignored, and a target whose Surface is no longer valid is skipped and
        // never stored.
        if (mSurfaceMap != null && !mSurfaceMap.containsKey(key)) {

            Surface dest = key.getSurface();
            if (dest != null && !dest.isValid()) {
                LogUtil.i(TAG, "doAddSurface surface invalid!");
                return;
            }
            makeCurrent();
            EGLBase.IEglSurface drawSurface;
            // A target without a Surface gets an offscreen EGL surface of the target's own width
            // and height.
            if (dest != null) {
                drawSurface = getEgl().createFromSurface(dest);
            } else {
                drawSurface = getEgl().createOffscreen(key.getWidth(), key.getHeight());
            }
            mSurfaceMap.put(key, drawSurface);
            requestDraw();
        }
    }

    public void setListener(DrawTaskListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Returns at once; the surface is added later on the task thread, so it may not be in the map
     * yet when this returns.
     */
    public void addSurface(final RenderTarget key) {
        queueEvent(() -> addSurfaceAsync(key));
    }

    private boolean isValidRotation(int rotation) {
        return rotation == 0 || 90 == rotation || 180 == rotation || 270 == rotation;
    }

    private void drawFrame(RenderTarget key) {
        int rotation = key.getRotation();
        if (!isValidRotation(rotation)) {
            return;
        }
        // drawFrame is called only from the draw loop over mSurfaceMap's keys, so the lookup
        // always finds an entry.
        EGLBase.IEglSurface drawSurface = mSurfaceMap.get(key);
        drawSurface.makeCurrent();
        if (mRenderer.isGLES3) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        } else {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        System.arraycopy(mTextureTransform, 0, mvpMatrix, 0, mTextureTransform.length);
        Matrix.rotateM(mvpMatrix, 0, rotation, 0, 0, -1.0f);
        if (key.isFlipVertical()) { //Y轴取反
            // The flip scales the renderer's own MVP matrix; applying the same scale again after
            // the swap cancels it, because -1 times -1 is 1, and leaves the renderer as it was for
            // the next target.
            Matrix.scaleM(mRenderer.getMvpMatrix(), 0, 1.0f, -1.0f, 1.0f);
        }
        applyRotation(rotation);
        mRenderer.draw(mTextureId, mvpMatrix, 0);
        drawSurface.swap();

        if (key.isFlipVertical()) { //复原
            Matrix.scaleM(mRenderer.getMvpMatrix(), 0, 1.0f, -1.0f, 1.0f);
        }
    }

    private void addSurfaceAsync(RenderTarget key) {
        doAddSurface(key);
    }

    private void addSurfaceAndWaitTask(RenderTarget key) {
        doAddSurface(key);
    }

    /**
     * Blocks the caller until the surface is added or one second has passed; null keys are
     * ignored.
     */
    public void addSurfaceAndWait(final RenderTarget key) {
        if (key == null) {
            return;
        }
        runOnGlThreadAndWait(() -> addSurfaceAndWaitTask(key));
    }

    /**
     * Also releases each target's android Surface, so Surfaces handed to this task are released
     * along with their EGL surfaces.
     */
    private void releaseSurfaces() {
        if (mSurfaceMap != null && mSurfaceMap.size() != 0) {
            for (Map.Entry<RenderTarget, EGLBase.IEglSurface> entry : mSurfaceMap.entrySet()) {
                RenderTarget key = entry.getKey();
                EGLBase.IEglSurface drawSurface = entry.getValue();
                if (drawSurface != null) {
                    drawSurface.release();
                }
                Surface surface = key.getSurface();
                if (surface != null) {
                    surface.release();
                }
            }
            mSurfaceMap.clear();
        }
    }

    public void requestRelease() {
        queueEvent(() -> releaseSurfaces());
    }


    /**
     * The write shares a lock with drawRunnable's read and reset, and it takes effect only on the
     * next draw pass.
     */
    public synchronized void setDropFrameMs(int dropFrameMs) {
        LogUtil.i(TAG, "dropFrameMs:" + dropFrameMs);
        this.dropFrameMs = dropFrameMs;
    }

    public SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    protected void onStart() {
        LogUtil.i(TAG, "draw task on start");
        // This handler thread serves getHandler callers and message removal in onStop; the drawing
        // itself runs on the task thread.
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        LogUtil.i(TAG, "es version: " + GLUtils.getSupportedGLVersion());
        mRenderer = GLDrawer2D.create(isGLES3(), true);
        // The texture and the SurfaceTexture belong to this thread's GL context; getSurfaceTexture
        // returns null until this point.
        mTextureId = mRenderer.initTex(GLES20.GL_TEXTURE0, GLES20.GL_LINEAR);
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        mSurfaceTexture.setDefaultBufferSize(mWidth, mHeight);
        // The listener hears onStarted before the first draw is queued; AbstractRecorder uses this
        // moment to release the task if the recording has already finished.
        if (mListener != null) {
            mListener.onStarted();
        }
        // Runs the first draw pass as a plain event; after that the runnable offers itself as
        // MSG_DRAW.
        queueEvent(drawRunnable);
    }

    private void removeSurfaceTask(RenderTarget key) {
        if (mSurfaceMap != null && mSurfaceMap.size() != 0) {
            if (mSurfaceMap.containsKey(key)) {
                EGLBase.IEglSurface drawSurface = mSurfaceMap.get(key);
                if (drawSurface != null) {
                    drawSurface.release();
                }
                Surface surface = key.getSurface();
                if (surface != null) {
                    surface.release();
                }
                mSurfaceMap.remove(key);
            }
        }
    }

    public void removeSurface(RenderTarget target) {
        queueEvent(() -> removeSurfaceTask(target));
    }

    /**
     * The queued task clears isWait and notifies while holding the lock. Checking isWait before
     * waiting covers a task that finished before this thread reached wait. wait(1000) caps the
     * block at one second, after which this returns even if r has not run.
     */
    private void runOnGlThreadAndWait(Runnable r) {
        final Object lock = new Object();
        final AtomicBoolean isWait = new AtomicBoolean(true);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                r.run();
                synchronized (lock) {
                    isWait.set(false);
                    lock.notifyAll();
                }
            }
        });

        synchronized (lock) {
            try {
                if (isWait.get()) {
                    lock.wait(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void releaseTextures() {
        if (mRenderer != null) {
            mRenderer.release();
            mRenderer = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.setOnFrameAvailableListener(null, null);
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        drawRunnable = null;
    }

    /**
     * Drops queued messages, then queues surface release ahead of the final super.release() call.
     */
    @Override
    public void release() {
        LogUtil.i(TAG, "releaseSelf:");
        removeRequest(MSG_ALL);
        removeRequest(MSG_DRAW);
        requestRelease();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Setting the interrupt flag makes a following sleep in drawRunnable throw at once
                // instead of waiting out the interval.
                Thread.currentThread().interrupt();
                SurfaceDrawTask.super.release();
            }
        });
    }

    public void requestDraw() {
        removeRequest(MSG_DRAW);
        offer(MSG_DRAW, drawRunnable);
    }

    @Override
    protected void onStop() {
        LogUtil.i(TAG, "draw task on stop");
        makeCurrent();
        if (mSurfaceTexture != null) {
            mSurfaceTexture.setOnFrameAvailableListener(null);
        }
        releaseTextures();
        if (mListener != null) {
            mListener.onStopped();
            // The listener is cleared after onStopped, so it is notified once even when onStop
            // runs again from onError.
            mListener = null;
        }
        GLES20.glFlush();
        // Drops pending handler messages and stops the handler thread created in onStart.
        mHandler.removeMessages(MSG_DRAW);
        mHandlerThread.quit();
    }

    public void setDesiredFps(int desiredFps) {
        // Takes effect on the next draw pass; for example, 24 fps gives (long)41.67 = 41, minus 3
        // = 38 ms.
        drawIntervalMs = (long) (1000f / desiredFps) - 3;
        Logger.i(TAG, "setDesireFps:" + desiredFps + " drawInterval:" + drawIntervalMs);
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void updateSize(final int width, final int height) {
        // Changes the size that getWidth and getHeight return, which captureBitmap uses, together
        // with the SurfaceTexture buffer size; it runs on the task thread and waits up to one
        // second.
        runOnGlThreadAndWait(new Runnable() {
            @Override
            public void run() {
                mWidth = width;
                mHeight = height;
                mSurfaceTexture.setDefaultBufferSize(mWidth, mHeight);
            }
        });
    }

    @Override
    protected Object processRequest(int what, int arg1, int arg2, Object obj) throws MessageTask.TaskBreak {
        // Only MSG_DRAW is handled, by running its object as a Runnable; other message codes do
        // nothing, and the method returns null.
        switch (what) {
            case MSG_DRAW:
                Runnable drawRunnable = (Runnable) obj;
                drawRunnable.run();
                break;
        }
        return null;
    }

    /**
     * A failed window-surface creation reports code 15 and returns false without calling onStop(). Any
     * other exception reports 8, runs onStop() and returns true.
     */
    @Override
    protected boolean onError(Exception e) {
        int errCode = 8;
        boolean restartDraw = true;
        String message = e.getMessage();
        if (message != null && message.contains("createWindowSurface failed")) {
            errCode = 15;
            restartDraw = false;
        }
        if (mListener != null) {
            mListener.onError(errCode, "drawer task error: " + e);
        }
        if (restartDraw) {
            onStop();
        }
        return restartDraw;
    }

    /**
     * Called on the task thread for each target: onPreDraw and onPostDraw around the drawing of an
     * enabled target, and onIdle for a disabled one.
     */
    public interface FrameCallback {
        void onPreDraw(RenderTarget target);

        void onPostDraw(RenderTarget target);

        void onIdle();
    }

    /**
     * Receives onStarted from onStart, onStopped from onStop, and error codes 8 or 15 from
     * onError.
     */
    public interface DrawTaskListener {
        void onError(int errCode, String errMsg);

        void onStopped();

        void onStarted();
    }
}
