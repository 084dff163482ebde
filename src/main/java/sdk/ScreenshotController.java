/*
 * Declares screen capture and saving. Capture methods return a Bitmap directly. Save methods write
 * to a path and report back through ScreenshotCallback with a success flag and the path.
 * setCompressFormat and setHighQuality return a ScreenshotController, so they can be chained
 * before a capture or save.
 */
package sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.renvivex.sdk.model.SDKShotType;

public interface ScreenshotController {

    public interface ScreenshotCallback {
        void onResult(boolean success, String path);
    }

    Bitmap captureScreen(Context context, boolean includeOverlay);

    Bitmap captureScreenExtended(Context context, boolean includeOverlay, boolean scaled);

    Bitmap captureDefaultScreen(Context context);

    ScreenshotController setCompressFormat(Bitmap.CompressFormat compressFormat);

    Bitmap captureScreenOfType(Context context, boolean includeOverlay, boolean scaled, SDKShotType shotType);

    ScreenshotController setHighQuality(boolean highQuality);

    void saveScreenshot(String path, ScreenshotCallback screenshotCallback);

    /**
     * Unlike saveScreenshot, this takes the compression format and overlay flag per call instead
     * of from the setters.
     */
    void saveScreenshotAs(Bitmap.CompressFormat compressFormat, boolean includeOverlay, String path, ScreenshotCallback screenshotCallback);

    void saveScreenshotScaled(String path, boolean scaled, ScreenshotCallback screenshotCallback);

    void saveScreenshotRegion(String path, Rect region, ScreenshotCallback screenshotCallback);

    void releaseCapture();

    int readFrameBuffer(byte[] buffer);

    void clearCache();
}
