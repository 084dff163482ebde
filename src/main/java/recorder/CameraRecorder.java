/*
 * Builds the encoder and the draw task up front. When the preview TextureView's surface appears,
 * it opens the camera and starts capture; once the draw task is running, onStarted points the
 * camera preview at the task's texture and adds the preview target and, if wanted, the encoder
 * target. The encoding flag remembers a start() made before that moment, so the attach waits for
 * onStarted. Encoder restarts always detach the old target first and reattach it only while
 * encoding, and release closes the camera before the base class is released.
 */
package recorder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.TextureView;

import com.renvivex.libscreencamera.MediaCodecInitException;
import com.renvivex.libscreencamera.base.AbstractRecorder;
import com.renvivex.libscreencamera.utils.LogUtil;

import listener.FrameListener;
import render.RenderTarget;
import render.Size2;

/**
 * Records the back camera: its preview goes into the draw task's texture, which the task draws
 * on the preview TextureView and, while encoding, into the encoder. Clarity 289 (HD) encodes at
 * width x height x 3 bps, 290 (Smooth) at width x height. Flash 273 torch, 274 off. A camera that
 * cannot be opened is error 10 to the error callback.
 */
public class CameraRecorder extends AbstractRecorder implements TextureView.SurfaceTextureListener {
    private static final String TAG = "com.renvivex.libscreencamera.CameraRecorder";
    public static final int ERROR_CAMERA = 10;
    private final int width;
    private final int height;
    private int clarity;
    private Camera camera;
    private FrameListener errorCallback;
    private RenderTarget previewTarget;
    private RenderTarget encoderTarget;
    private boolean encoding;

    public CameraRecorder(Context context, int clarity, int width, int height) throws MediaCodecInitException {
        this.clarity = clarity;
        this.width = width;
        this.height = height;
        encoder = createEncoder(new Size2(width, height), null, DEFAULT_FRAME_RATE, DEFAULT_IFRAME_INTERVAL, null, false);
        try {
            // A RuntimeException here becomes MediaCodecInitException, so callers get a checked
            // failure and no draw task is made.
            prepareEncoder();
        } catch (RuntimeException e) {
            throw new MediaCodecInitException("camera encoder init failed", e);
        }
        drawTask = createDrawTask(width, height, DEFAULT_FRAME_RATE);
        drawTask.setListener(this);
    }

    public void setErrorCallback(FrameListener callback) {
        errorCallback = callback;
    }

    @Override
    protected int getBitrate() {
        Size2 size = encoder != null ? encoder.getEncodeSize() : new Size2(width, height);
        // Example at 1280x720: clarity 290 gives 921,600 bps and every other value gives
        // 2,764,800. The size comes from the encoder whenever one exists.
        return size.width * size.height * (clarity == 290 ? 1 : 3);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int w, int h) {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            // Without an error callback the failure goes unreported; either way no preview target
            // is made and capture does not start.
            if (errorCallback != null) {
                errorCallback.onError(ERROR_CAMERA, "camera open failed: " + e.getMessage());
            }
            return;
        }
        // The preview is drawn at the TextureView's size, unrotated, unflipped and without a frame
        // callback.
        previewTarget = new RenderTarget(new Surface(surface), w, h, 0, false, null);
        startCapture();
    }

    /**
     * The draw task's GL thread is up: the camera now previews into its texture.
     */
    @Override
    public void onStarted() {
        super.onStarted();
        try {
            // The texture must be set before startPreview; if either call fails, the preview
            // target is not added.
            camera.setPreviewTexture(drawTask.getSurfaceTexture());
            camera.startPreview();
        } catch (Exception e) {
            notifyErrorRaw(ERROR_CAMERA, "camera preview failed: " + e.getMessage());
            return;
        }
        drawTask.addSurface(previewTarget);
        // A start() that came before the task was running only set encoding, so the encoder is
        // attached now.
        if (encoding) {
            attachEncoder();
        }
    }

    private void attachEncoder() {
        // An existing target is never added twice, and while the task has no texture yet the
        // attach waits for onStarted.
        if (encoderTarget == null && drawTask.getSurfaceTexture() != null) {
            Size2 size = encoder.getEncodeSize();
            // This target uses the encoder's rotation and names this recorder as its frame
            // callback.
            encoderTarget = new RenderTarget(encoder.getInputSurface(), size.width, size.height, encoder.getRotation(), false, this);
            drawTask.addSurface(encoderTarget);
            notifyEncoderSize();
        }
    }

    private void detachEncoder() {
        if (encoderTarget != null) {
            drawTask.removeSurface(encoderTarget);
            encoderTarget = null;
        }
    }

    /**
     * Starts or resumes encoding what the camera shows.
     */
    public void start() {
        encoding = true;
        paused = false;
        attachEncoder();
    }

    public void pause() {
        // Only drawing into the encoder stops; its target stays attached and the preview keeps
        // drawing.
        paused = true;
        if (encoderTarget != null) {
            encoderTarget.setDrawEnabled(false);
        }
    }

    public void resume() {
        paused = false;
        if (encoderTarget != null) {
            encoderTarget.setDrawEnabled(true);
        }
    }

    /**
     * Ends encoding (the stream failed); the preview goes on.
     */
    public void stop() {
        encoding = false;
        // Clearing the flag keeps a later onStarted or encoder restart from attaching the encoder
        // again.
        detachEncoder();
    }

    public void setClarity(int clarity) {
        this.clarity = clarity;
        // The encoder restarts at its current size so that the new clarity's bitrate takes effect.
        restartEncoder(encoder.getEncodeSize().width, encoder.getEncodeSize().height);
    }

    public void setResolution(int width, int height) {
        restartEncoder(width, height);
    }

    /**
     * A new codec means a new input Surface (and a new header): the old target goes.
     */
    private void restartEncoder(int width, int height) {
        // Detaching comes first so nothing draws into the codec's input while it restarts; the
        // bitrate is read after setSize, from the size the encoder then reports.
        detachEncoder();
        setSize(width, height);
        encoder.setBitrate(getBitrate());
        try {
            encoder.restart();
        } catch (RuntimeException e) {
            // On failure, error code 1 goes out and the encoder stays detached, even while
            // encoding.
            notifyErrorRaw(1, e.getMessage());
            return;
        }
        if (encoding) {
            attachEncoder();
        }
    }

    public void requestKeyFrame() {
        encoder.requestKeyFrame();
    }

    @Override
    public void setRotation(int rotation) {
        super.setRotation(rotation);
        // An attached target is updated in place; a target attached later takes
        // encoder.getRotation() instead.
        if (encoderTarget != null) {
            encoderTarget.setRotation(rotation);
        }
    }

    public void setFlashMode(int mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // 273 selects torch; any other value, not only 274, turns the flash off.
        parameters.setFlashMode(mode == 273 ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    public void focus() {
        if (camera != null) {
            // With a null callback the focus result is not reported.
            camera.autoFocus(null);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (previewTarget != null) {
            drawTask.removeSurface(previewTarget);
            previewTarget = null;
        }
        // Returning true tells TextureView it may release the SurfaceTexture; the camera is not
        // stopped here, only by release().
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int w, int h) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void release() {
        LogUtil.i(TAG, "release");
        if (camera != null) {
            // The preview stops before the camera is released, and both happen before
            // super.release().
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.release();
    }
}
