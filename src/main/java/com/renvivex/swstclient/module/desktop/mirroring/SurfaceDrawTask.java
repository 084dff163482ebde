/*
 * Draws the image stream of a SurfaceTexture onto up to two EGL window surfaces, all on the task's
 * own GL thread. The primary target gets an aspect-fit viewport with zoom and pan. The secondary
 * target gets the whole frame at frame size, drawn only when the listener reports a capture is
 * due. Public setters hand their work to the thread through queueEvent. Each new frame sets
 * redrawNeeded and queues the shared FrameRunnable, which latches the image and draws. onStart
 * creates the texture and SurfaceTexture, and setFrameSize supplies the frame dimensions that the
 * viewport math divides by.
 */
package com.renvivex.swstclient.module.desktop.mirroring;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.renvivex.log.loglib.Logger;
import com.serenegiant.glutils.EGLBase;
import com.serenegiant.glutils.EglTask;
import com.serenegiant.glutils.GLDrawer2D;
import com.serenegiant.utils.MessageTask;

import java.util.concurrent.atomic.AtomicBoolean;

public class SurfaceDrawTask extends EglTask {
    private static final String TAG = "SurfaceDrawTask";

    private boolean frameAvailable;
    private EGLBase.IEglSurface primaryTarget;
    private EGLBase.IEglSurface secondaryTarget;
    /**
     * Filled by SurfaceTexture.getTransformMatrix after each latched frame; drawFrame copies it
     * into mvpMatrix so the rotation in drawFrame never alters this stored matrix.
     */
    private final float[] textureMatrix = new float[16];
    private DrawListener listener;
    private SurfaceTexture surfaceTexture;
    private boolean redrawNeeded;
    private int textureId;
    private int primaryRotation;
    private int secondaryRotation;
    private float scale = 1f;
    /**
     * Pan in view pixels, added to by translate and then clamped by updateTransform, so the stored
     * value can differ from the sum of requested distances.
     */
    private int translateX = 0;
    private int translateY = 0;
    private float clearRed;
    private float clearGreen;
    private float clearBlue;

    private Matrix transformMatrix = new Matrix();

    private RectF sourceRect = new RectF();

    private RectF destRect = new RectF();

    private float baseScale = 1f;
    private int viewWidth;
    private int viewHeight;

    private int frameWidth;

    private int frameHeight;

    /**
     * offsetX, offsetY, scaledWidth and scaledHeight hold the last computed viewport, in view
     * pixels, used by glViewport on the primary pass.
     */
    private int scaledWidth;

    private int scaledHeight;
    private final float[] mvpMatrix = new float[16];
    private GLDrawer2D renderer;

    private int offsetX;
    private int offsetY;

    // Applies zoom and pan to the viewport rectangle, then clamps the pan so the frame stays centered or fills the view.
    private synchronized void updateTransform() {
        transformMatrix.reset();
        // The pivot uses integer halves of the view size. Example: view 1000x800, frame 1920x1080,
        // scale 2; the fit rect 0,119 to 1000,681 maps to -500,-162 to 1500,962.
        transformMatrix.postScale(scale, scale, viewWidth / 2, viewHeight / 2);
        // translateY is negated, so a positive vertical pan moves the rectangle toward smaller y.
        transformMatrix.postTranslate(translateX, -translateY);

        sourceRect.set(offsetX, offsetY, offsetX + scaledWidth, offsetY + scaledHeight);

        transformMatrix.mapRect(destRect, sourceRect);

        offsetX = (int) destRect.left;
        offsetY = (int) destRect.top;
        scaledWidth = (int) destRect.width();
        scaledHeight = (int) destRect.height();

        if (viewWidth > scaledWidth) {
            offsetX = (viewWidth - scaledWidth) / 2;
            translateX = 0;
        } else {
            if (offsetX > 0) {
                // Example: view width 1000, scaled width 2000, translateX 600 puts the left edge
                // at 100; translateX drops to 500 and offsetX becomes 0, so the frame never pulls
                // away from the left edge.
                translateX -= offsetX;
                offsetX = 0;
            } else if (offsetX + scaledWidth < viewWidth) {
                translateX -= offsetX + scaledWidth - viewWidth;
                offsetX = viewWidth - scaledWidth;
            }
        }

        if (viewHeight > scaledHeight) {
            offsetY = (viewHeight - scaledHeight) / 2;
            translateY = 0;
        } else {
            if (offsetY > 0) {
                translateY += offsetY;
                offsetY = 0;
            } else if (offsetY + scaledHeight < viewHeight) {
                translateY += offsetY + scaledHeight - viewHeight;
                offsetY = viewHeight - scaledHeight;
            }
        }
    }

    private SurfaceTexture.OnFrameAvailableListener frameListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // Only flags and queues here; updateTexImage runs later inside FrameRunnable on the GL
            // thread that owns the texture.
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    redrawNeeded = true;
                    requestDraw();
                }
            });
        }
    };

    private void computeViewport(int frameWidth, int frameHeight) {
        float widthRatio = viewWidth / (float) frameWidth;
        float heightRatio = viewHeight / (float) frameHeight;
        // Fits the frame inside the view without cropping. Example: 1920x1080 in 1000x800 gives
        // min(0.5208, 0.7407), a 1000x562 rect with offsetY 119.
        float fitScale = Math.min(widthRatio, heightRatio);

        scaledWidth = (int) (frameWidth * fitScale);
        scaledHeight = (int) (frameHeight * fitScale);

        offsetX = (viewWidth - scaledWidth) / 2;
        offsetY = (viewHeight - scaledHeight) / 2;

        updateTransform();
    }

    private void drawFrame(EGLBase.IEglSurface target, int degrees, boolean isRecord) {
        target.makeCurrent();

        GLES20.glClearColor(clearRed, clearGreen, clearBlue, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        System.arraycopy(textureMatrix, 0, mvpMatrix, 0, textureMatrix.length);

        // Only 270 degrees adds a rotation about -z plus a shift of -1 on y; any other value draws
        // the texture unrotated.
        if (degrees == 270) {
            android.opengl.Matrix.rotateM(mvpMatrix, 0, degrees, 0, 0, -1f);
            android.opengl.Matrix.translateM(mvpMatrix, 0, 0, -1f, 0);
        }

        // The recording pass skips zoom and pan: it draws the whole frame.
        if (!isRecord) {
            computeViewport(frameWidth, frameHeight);
            GLES20.glViewport(offsetX, offsetY, scaledWidth, scaledHeight);
        } else {
            GLES20.glViewport(0, 0, frameWidth, frameHeight);
        }
        renderer.draw(textureId, mvpMatrix, 0);

        target.swap();
    }

    // Queues the task on the GL thread and waits up to one second for it to finish.
    private void runAndWait(Runnable task) {
        final Object lock = new Object();
        final AtomicBoolean isWaiting = new AtomicBoolean(true);

        queueEvent(new Runnable() {
            @Override
            public void run() {
                task.run();
                synchronized (lock) {
                    isWaiting.set(false);
                    lock.notifyAll();
                }
            }
        });

        // isWaiting is read under the same lock the GL thread uses to notify, so a task that has
        // already finished is not waited on. After the one-second timeout the caller returns
        // whether or not the task ran.
        synchronized (lock) {
            try {
                if (isWaiting.get()) {
                    lock.wait(1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void releaseResources() {
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (surfaceTexture != null) {
            // The listener is detached before release so no further frame callbacks are posted for
            // a released texture.
            surfaceTexture.setOnFrameAvailableListener(null, null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (secondaryTarget != null) {
            secondaryTarget.release();
            secondaryTarget = null;
        }
        if (primaryTarget != null) {
            primaryTarget.release();
            primaryTarget = null;
        }
        frameListener = null;
        drawRunnable = null;
    }

    public void setListener(DrawListener listener) {
        this.listener = listener;
    }

    /**
     * sharedContext and maxClients go straight to EglTask; the view size seeds the SurfaceTexture
     * buffer size in onStart and the viewport math.
     */
    public SurfaceDrawTask(EGLBase.IContext sharedContext, int maxClients, int viewWidth, int viewHeight) {
        super(sharedContext, maxClients);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    public void setFrameSize(int w, int h) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                frameWidth = w;
                frameHeight = h;
                Log.e("test", "updateFrameTransform: " + offsetX + ", " + offsetY + ", " + scaledWidth + ", " + scaledHeight);
                // reset drops zoom and pan to identity and queues a redraw, so the new frame size
                // is fitted from scratch.
                reset();
            }
        });
    }

    public void requestDraw() {
        // drawRunnable is one shared instance, so several queued draws all read and clear the same
        // redrawNeeded flag.
        queueEvent(drawRunnable);
    }

    public PointF getTranslation() {
        return new PointF(translateX, translateY);
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public float getScale() {
        return scale;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    @Override
    protected boolean onError(Exception e) {
        Logger.error("SurfaceDrawTask", "drawer task error: ", e);
        // Releases GL objects and notifies the listener before the error is reported as handled.
        onStop();
        return true;
    }

    public void reset() {
        this.scale = 1f;
        this.translateX = 0;
        this.translateY = 0;
        baseScale = 1f;
        redrawNeeded = true;
        requestDraw();
    }

    @Override
    protected void onStart() {
        Logger.info("SurfaceDrawTask", "draw task on start");
        renderer = GLDrawer2D.create(true, true);
        textureId = renderer.initTex();

        // The SurfaceTexture wraps the renderer's texture; producers write into it and
        // FrameRunnable latches their frames.
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setDefaultBufferSize(viewWidth, viewHeight);
        surfaceTexture.setOnFrameAvailableListener(frameListener);
        if (listener != null) {
            listener.onStart();
        }
        // Forces the first queued draw to call updateTexImage.
        redrawNeeded = true;
        requestDraw();
    }

    public void setClearColor(int color) {
        // Only the RGB channels are kept; drawFrame always clears with alpha 1.
        clearRed = Color.red(color) / 255f;
        clearGreen = Color.green(color) / 255f;
        clearBlue = Color.blue(color) / 255f;
    }

    @Override
    protected void onStop() {
        Logger.info("SurfaceDrawTask", "draw task on stop");
        // The task's context is made current so the GL objects freed in releaseResources are
        // deleted on it.
        makeCurrent();
        releaseResources();
        if (listener != null) {
            listener.onStop();
        }
    }

    /**
     * Synchronized with updateTransform so a pan update cannot land between its read and its clamp
     * of translateX and translateY.
     */
    public synchronized void translate(float distanceX, float distanceY) {
        translateX += distanceX;
        translateY += distanceY;
        redrawNeeded = true;
        requestDraw();
    }

    @Override
    protected Object processRequest(int i, int i1, int i2, Object o) throws MessageTask.TaskBreak {
        return null;
    }

    /**
     * The rotation is stored at once, but the EGL surface is swapped on the GL thread; a null
     * surface detaches the primary target after releasing the old one.
     */
    public void setPrimarySurface(Surface surface, int primaryRotation, float scale) {
        this.primaryRotation = primaryRotation;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (primaryTarget != null) {
                    primaryTarget.release();
                }

                if (surface == null) {
                    primaryTarget = null;
                } else {
                    primaryTarget = getEgl().createFromSurface(surface);
                }
            }
        });
    }

    public void setSecondarySurface(Surface surface, int secondaryRotation) {
        this.secondaryRotation = secondaryRotation;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Creates the capture target from the given Surface; it is drawn only on the
                // capture pass in FrameRunnable.
                secondaryTarget = getEgl().createFromSurface(surface);
            }
        });
    }

    public void setScale(float scale) {
        // The zoom factor is applied around the view center in updateTransform on the next primary
        // draw.
        this.scale = scale;
        redrawNeeded = true;
        requestDraw();
    }

    public void setViewSize(int width, int height) {
        // Blocks the caller for up to one second while the new size is applied and the primary
        // target is redrawn, then queues one more redraw at that size.
        runAndWait(new Runnable() {
            @Override
            public void run() {
                viewWidth = width;
                viewHeight = height;
                if (primaryTarget != null) {
                    drawFrame(primaryTarget, primaryRotation, false);
                }
            }
        });
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (primaryTarget != null) {
                    drawFrame(primaryTarget, primaryRotation, false);
                }
            }
        });
    }

    private class FrameRunnable implements Runnable {
        @Override
        public void run() {
            // Reads and clears the flag in one step, so a frame-available event that arrives
            // during this draw queues a fresh update.
            final boolean update = redrawNeeded;
            redrawNeeded = false;
            if (update) {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(textureMatrix);

                // Latches that a new image exists, so a later pass can still capture it even if no
                // new frame arrives before the capture is due.
                frameAvailable = true;
                if (primaryTarget != null) {
                    drawFrame(primaryTarget, primaryRotation, false);
                }
            }
            if (listener != null && frameAvailable && listener.isCaptureDue()) {
                frameAvailable = false;
                if (listener != null) {
                    listener.onCapture();
                }

                if (secondaryTarget != null) {
                    drawFrame(secondaryTarget, secondaryRotation, true);
                }
            }
            // Switches back to the task's own surface and clears it, leaving no window target
            // current between runs.
            makeCurrent();
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glFlush();
        }
    }

    private FrameRunnable drawRunnable = new FrameRunnable();

    public interface DrawListener {

        /**
         * Polled on each FrameRunnable run while an uncaptured frame is latched; returning true
         * triggers onCapture and the secondary draw.
         */
        boolean isCaptureDue();

        void onCapture();

        void onStart();

        void onStop();
    }
}
