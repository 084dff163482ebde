// Stand-in for BGAQRCode's core.QRCodeView: the camera is a device (android.hardware.Camera, no preview drawn);
// preview frames and decoded pictures go to the subclass's processData/processBitmapData off the main thread and
// the text comes back to the Delegate on the main thread.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "qrcode-decode");
        t.setDaemon(true);
        return t;
    });

    protected final ScanBoxView mScanBoxView;
    protected Camera mCamera;
    protected Delegate mDelegate;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mSpotAble;

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScanBoxView = new ScanBoxView(context);
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setupReader();
    }

    protected abstract void setupReader();

    protected abstract ScanResult processBitmapData(Bitmap bitmap);

    protected abstract ScanResult processData(byte[] data, int width, int height, boolean isRetry);

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
        if (mCamera != null) return;
        try {
            mCamera = Camera.open();
            // Every preview frame reaches onPreviewFrame, where BGAQRCode asks for one frame at a
            // time; here frames queue on the single worker, and the mSpotAble check inside each
            // task skips the queued ones after stopSpot.
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            mCamera = null;
            if (mDelegate != null) mDelegate.onScanQRCodeOpenCameraError();
        }
    }

    public void stopCamera() {
        stopSpot();
        if (mCamera == null) return;
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    public void startSpot() {
        mSpotAble = true;
        startCamera();
    }

    public void stopSpot() {
        mSpotAble = false;
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!mSpotAble) return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        WORKER.execute(() -> {
            ScanResult r = mSpotAble ? processData(data, size.width, size.height, false) : null;
            if (r != null && !TextUtils.isEmpty(r.result)) deliver(r.result, true);
        });
    }

    /** Decodes a picture file; the delegate gets its text, or null when no code is found. */
    public void decodeQRCode(String picturePath) {
        WORKER.execute(() -> decode(BitmapFactory.decodeFile(picturePath)));
    }

    public void decodeQRCode(Bitmap bitmap) {
        WORKER.execute(() -> decode(bitmap));
    }

    private void decode(Bitmap bitmap) {
        ScanResult r = bitmap == null ? null : processBitmapData(bitmap);
        deliver(r == null ? null : r.result, false);
    }

    private void deliver(String text, boolean fromPreview) {
        mainHandler.post(() -> {
            if (mDelegate == null || fromPreview && !mSpotAble) return;
            mDelegate.onScanQRCodeSuccess(text);
        });
    }

    /** No preview is drawn, so there are no location points to show. */
    protected boolean isShowLocationPoint() {
        return false;
    }

    /** The camera stand-in cannot zoom. */
    protected boolean isAutoZoom() {
        return false;
    }

    /** Would mark the points on the preview or zoom in on a small code; neither exists here, so nothing is handled. */
    protected boolean transformToViewCoordinates(PointF[] points, Rect scanBoxAreaRect, boolean isNeedAutoZoom, String result) {
        return false;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }
}
