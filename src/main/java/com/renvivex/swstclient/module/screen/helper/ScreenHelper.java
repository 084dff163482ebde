/*
 * Keeps one process-wide helper that records the cached screen size and, on creation, the video
 * limits of a hardware H.264 ("video/avc") encoder, then answers size questions against those
 * limits. It also holds the current MediaProjection and its consent flow: requestProjection opens
 * ScreenPermissionActivity when no projection is held, and setMediaProjection stores the result,
 * fires a waiting callback and clears the paused and requesting flags. Without a matching encoder,
 * all four size queries return 0.
 */
package com.renvivex.swstclient.module.screen.helper;

import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.projection.MediaProjection;

import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.screen.activity.ScreenPermissionActivity;

import app.AppHolder;
import kotlin.collections.ArraysKt;
import render.ScreenParams;

public class ScreenHelper {
    /**
     * Created lazily by getInstance and dropped by reset; both use the ScreenHelper.class lock,
     * because a static synchronized method locks the class.
     */
    private static volatile ScreenHelper sInstance;
    private static final String LOG_TAG = "ScreenHelper";

    private ScreenParams screenParams;
    private MediaCodecInfo.VideoCapabilities videoCapabilities;
    private MediaProjection mediaProjection;
    private ProjectionCallback projectionCallback;
    private boolean paused;
    private boolean requesting;

    public interface ProjectionCallback {
        void onProjectionReady(MediaProjection projection);
    }

    private ScreenHelper() {
        screenParams = new ScreenParams(DeviceUtils.getCachedScreenWidth(), DeviceUtils.getCachedScreenHeight());
        queryEncoderCapabilities();
    }

    public static synchronized ScreenHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenHelper();
        }
        return sInstance;
    }

    private void queryEncoderCapabilities() {
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();

        // Each qualifying encoder overwrites videoCapabilities, so the last hardware AVC encoder
        // in list order wins.
        for (MediaCodecInfo codecInfo : codecInfos) {
            Logger.info(LOG_TAG, "name: " + codecInfo.getName() + " isEncoder" + codecInfo.isEncoder() + " getSupportedTypes: " + codecInfo.getSupportedTypes());
            if (codecInfo.isEncoder() && isHardwareEncoder(codecInfo.getName())
                    && ArraysKt.contains(codecInfo.getSupportedTypes(), "video/avc")) {
                MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType("video/avc");
                Logger.info(LOG_TAG, "capabilities: " + codecCapabilities.getVideoCapabilities().getSupportedHeights().toString()
                        + "\n" + codecCapabilities.getVideoCapabilities().getSupportedWidths().toString());
                videoCapabilities = codecCapabilities.getVideoCapabilities();
            }
        }
    }

    // Vendor codecs only; Google/Android software codecs are skipped.
    private boolean isHardwareEncoder(String codecName) {
        return (codecName.startsWith("OMX") || codecName.startsWith("c2"))
                && !codecName.startsWith("OMX.google")
                && !codecName.startsWith("c2.android");
    }

    /**
     * Only drops the static reference: the next getInstance builds a new helper and queries the
     * codecs again, while holders of this object keep its projection and flags.
     */
    public void reset() {
        synchronized (ScreenHelper.class) {
            sInstance = null;
        }
    }

    public ScreenParams getScreenParams() {
        return screenParams;
    }

    /**
     * Returns height unchanged if the encoder accepts it, otherwise the largest supported height.
     * With heights 144..1920, 2400 becomes 1920 and 1080 stays 1080. Any exception also yields the
     * upper bound.
     */
    public int adjustHeight(int height) {
        if (videoCapabilities == null) return 0;
        try {
            return videoCapabilities.getSupportedHeights().contains(Integer.valueOf(height)) ? height : videoCapabilities.getSupportedHeights().getUpper();
        } catch (Exception e) {
            return videoCapabilities.getSupportedHeights().getUpper();
        }
    }

    public int adjustWidth(int width) {
        if (videoCapabilities == null) return 0;
        try {
            return videoCapabilities.getSupportedWidths().contains(Integer.valueOf(width)) ? width : videoCapabilities.getSupportedWidths().getUpper();
        } catch (Exception e) {
            return videoCapabilities.getSupportedWidths().getUpper();
        }
    }

    /**
     * getSupportedHeightsFor throws for a width the encoder cannot take; that case returns 0, the
     * same value as having no encoder.
     */
    public int getMaxHeightFor(int landWidth) {
        if (videoCapabilities == null) return 0;
        try {
            return videoCapabilities.getSupportedHeightsFor(landWidth).getUpper();
        } catch (Exception e) {
            return 0;
        }
    }

    public int getMaxWidthFor(int landHeight) {
        if (videoCapabilities == null) return 0;
        try {
            return videoCapabilities.getSupportedWidthsFor(landHeight).getUpper();
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean hasProjection() {
        return mediaProjection != null;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * The callback runs before mediaProjection is assigned, so during it hasProjection still
     * reports the old state. It is then cleared, so it fires once per registration.
     */
    public void setMediaProjection(MediaProjection projection) {
        if (projectionCallback != null) {
            projectionCallback.onProjectionReady(projection);
            projectionCallback = null;
        }
        paused = false;
        requesting = false;
        mediaProjection = projection;
    }

    public void clearProjection() {
        mediaProjection = null;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setProjectionCallback(ProjectionCallback callback) {
        projectionCallback = callback;
    }

    public boolean isMediaProjectionReady() {
        return hasProjection();
    }

    public boolean isRequesting() {
        return requesting;
    }

    /**
     * Unlike clearProjection, this also drops the pending callback and the requesting flag; paused
     * is left unchanged.
     */
    public void release() {
        mediaProjection = null;
        projectionCallback = null;
        requesting = false;
    }

    public void requestProjection() {
        requestProjection(true);
    }

    /**
     * false cancels a pending consent: the consent activity, started again, finishes itself.
     */
    public void requestProjection(boolean request) {
        // With request true and a projection already held, no activity starts. The callback gets
        // the existing projection but, unlike in setMediaProjection, stays registered.
        if (!request || mediaProjection == null) {
            requesting = request;
            Context context = AppHolder.getInstance().getContext();
            Intent intent = new Intent(context, ScreenPermissionActivity.class);
            // startActivity needs FLAG_ACTIVITY_NEW_TASK whenever the AppHolder context is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (projectionCallback != null) {
            projectionCallback.onProjectionReady(mediaProjection);
        }
    }
}
