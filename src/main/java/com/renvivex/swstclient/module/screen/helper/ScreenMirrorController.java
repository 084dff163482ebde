/*
 * Drives screen mirroring. Public calls queue start, stop and restart messages to a private
 * HandlerThread, which builds, resizes and releases a ScreenRecorder from the stored
 * MediaProjection and, on Android 10+ outside ChromeOS, an AudioRecorder. As the recorder's
 * listener it forwards codec config and encoded data through AppHolder's data sender and reports
 * the encoded size to the CTCP channel. Encoder errors become a limited number of restarts or a
 * start-fail event. Encode parameters that arrive before mirroring are kept, but only their frame
 * rate is used, when the recorder is built.
 */
package com.renvivex.swstclient.module.screen.helper;

import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Size;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvivex.libscreencamera.MediaCodecInitException;
import com.renvivex.libscreencamera.base.AbstractRecorder;
import com.renvivex.libscreencamera.base.AudioCodecEncoder;
import com.renvivex.libscreencamera.base.SurfaceDrawTask;
import com.renvivex.libscreencamera.base.VideoEncoder;
import com.renvivex.libscreencamera.recorders.AudioRecorder;
import com.renvivex.libscreencamera.recorders.ScreenRecorder;
import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.ScreenProjectionAction;
import com.renvivex.swstclient.module.base.component.params.EncodeParams;
import com.renvivex.swstclient.module.base.util.DeviceUtils;

import obvara.connection.CtcpChannel;
import app.AppHolder;
import listener.FrameListener;
import render.RenderTarget;

public class ScreenMirrorController implements FrameListener, SurfaceDrawTask.FrameCallback, VideoEncoder.EncoderCallback, AudioCodecEncoder.EncoderListener {
    private static final String TAG = "b";
    private ScreenRecorder screenRecorder;
    private AudioRecorder audioRecorder;
    private MediaProjection mediaProjection;
    /**
     * True only after AudioRecorder.prepare succeeded; it gates both starting and stopping audio.
     */
    private boolean audioStarted = false;
    private boolean supportAudioCapture = false;
    private boolean audioCaptureEnabled = false;
    /**
     * Counts restarts caused by encoder errors. Every encoded frame resets it, so
     * MAX_RESTART_COUNT limits failures that occur with no output in between.
     */
    private int errorCount;
    private static final int MAX_RETRY_COUNT = 3;
    private static final int MAX_RESTART_COUNT = 3;
    private static final int MSG_START_MIRROR = 291;
    private static final int MSG_STOP_MIRROR = 292;
    private static final int MSG_RESTART_MIRROR = 293;
    private long lastFrameTime;
    /**
     * Size last requested from the recorder, reset to 0 by stopMirror. changeResolution compares
     * against it to skip repeats, and error restarts reuse it.
     */
    private int recordWidth;
    private int recordHeight;
    /**
     * Set when a restart is issued and cleared by onEncodeSize, so further restarts are ignored
     * until the encoder reports its new size.
     */
    private boolean restarting;
    private HandlerThread handlerThread;
    private Handler handler;
    private int pendingCount;
    private boolean hasFrames;
    private boolean mirroring;
    private EncodeParams pendingParams;

    public ScreenMirrorController() {
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        // Bound to the worker looper, so recorder creation, resizing and release driven by
        // messages run on one thread in posting order.
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_START_MIRROR:
                        handleStartMirror(msg);
                        pendingCount = 0;
                        break;
                    case MSG_STOP_MIRROR:
                        stopMirror();
                        break;
                    case MSG_RESTART_MIRROR:
                        pendingCount = 0;
                        // Uses the fields as they are at handling time, not the message arguments.
                        restartRecord(recordWidth, recordHeight);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Runs on the worker thread. Video is released first; listeners are told (action 2) before
     * audio stops.
     */
    private void stopMirror() {
        Logger.info(TAG, "stopMirror");
        if (screenRecorder != null) {
            screenRecorder.release();
            screenRecorder = null;
        }
        if (audioStarted && audioRecorder != null) {
            sendVolumeControl(2, "stop audio capture");
            audioRecorder.stop();
            audioRecorder = null;
            audioStarted = false;
        }
        recordWidth = 0;
        recordHeight = 0;
    }

    /**
     * Does nothing without a recorder or when the size equals the last request. Otherwise the size
     * is stored first and the recorder decides whether its output really changes; ChromeOS resizes
     * in place, while other devices go through restartRecord.
     */
    private void changeResolution(int width, int height) {
        Logger.info(TAG, "changeResolution: " + width);
        if (screenRecorder == null) {
            Logger.info(TAG, "changeResolution mScreenRecorder is null to return");
            return;
        }
        if (width == recordWidth && height == recordHeight) {
            Logger.info(TAG, "changeResolution return");
            return;
        }
        recordWidth = width;
        recordHeight = height;
        boolean resolutionChanged = screenRecorder.isSizeChanged(width, height);
        if (resolutionChanged) {
            if (DeviceUtils.isChromeOs(AppHolder.getInstance().getContext())) {
                screenRecorder.resize(width, height);
            } else {
                restartRecord(width, height);
            }
        }
    }

    /**
     * Local broadcast; action 1 is sent when audio starts and 2 when it stops.
     */
    private void sendVolumeControl(int action, String explain) {
        Intent intent = new Intent("com.renvivex.swstclient.module.screen.VOLUME_CONTROL_ACTION");
        intent.putExtra("action", action);
        intent.putExtra("explain", explain);
        LocalBroadcastManager.getInstance(AppHolder.getInstance().getContext()).sendBroadcast(intent);
    }

    private void startAudioCapture() {
        audioRecorder = new AudioRecorder(mediaProjection, this, audioCaptureEnabled, DeviceUtils.getMediaDir());
        if (audioRecorder.prepare(44100)) {
            audioStarted = true;
        }
    }

    /**
     * Capture size comes from ScreenSizeUtil; width and height are the separate requested size.
     * Frame rate is 20 on ChromeOS, else a rate queued by changeEncodeParams, else the recorder
     * default. Frame-rate control is off only on ChromeOS below R.
     */
    private void initScreenRecorder(int width, int height, float bitrateFactor) {
        Logger.info(TAG, "initScreenRecorder supportAudioCapture: " + supportAudioCapture);
        try {
            Size size = ScreenSizeUtil.getScreenSize();
            boolean controlFrameRate = !DeviceUtils.isChromeOsBelowR(AppHolder.getInstance().getContext());
            int desireFps = AbstractRecorder.DEFAULT_FRAME_RATE;
            if (DeviceUtils.isChromeOs(AppHolder.getInstance().getContext())) {
                desireFps = 20;
            } else if (pendingParams != null) {
                desireFps = pendingParams.getFrameRate();
            }

            Logger.info(TAG, "finalWidth: " + size.getWidth()
                    + " finalHeight: " + size.getHeight()
                    + " controlFrameRate:" + controlFrameRate
                    + " desireFps: " + desireFps);

            screenRecorder = new ScreenRecorder(mediaProjection, size.getWidth(),
                    size.getHeight(), width, height, 1080,
                    null, controlFrameRate, bitrateFactor, true, desireFps);

            screenRecorder.addFrameListener(this);
            screenRecorder.setFrameCallback(this);
            screenRecorder.setEncoderCallback(this);
            recordWidth = width;
            recordHeight = height;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    !DeviceUtils.isChromeOs(AppHolder.getInstance().getContext()) && supportAudioCapture) {
                startAudioCapture();
            }
        } catch (MediaCodecInitException e) {
            Logger.error(TAG, "initScreenRecorder: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void pauseRecord() {
        if (screenRecorder != null) {
            screenRecorder.pause();
        }
    }

    /**
     * A restart requested while another is pending is dropped. hasFrames stays false until the
     * next encoded frame.
     */
    public void restartRecord(int width, int height) {
        Logger.info(TAG, "restartRecord isRestarting: " + restarting);
        if (screenRecorder != null && !restarting) {
            restarting = true;
            screenRecorder.setSize(width, height);
            screenRecorder.restart();
            hasFrames = false;
        }
    }

    /**
     * Runs on the worker thread with width in arg1, height in arg2 and the bitrate factor boxed in
     * obj. Only the first start builds the recorder; while one exists, a start only changes the
     * resolution, so the bitrate factor and audio flags then have no effect.
     */
    public void handleStartMirror(Message msg) {
        Logger.info(TAG, "startMirror");
        int width = msg.arg1;
        int height = msg.arg2;
        float bitrateFactor;
        try {
            // A null or non-Float obj throws here (unboxing or cast) and the factor falls back to
            // 3.0.
            bitrateFactor = (float) msg.obj;
        } catch (Exception e) {
            Logger.error(TAG, "catch exc\n" + e);
            bitrateFactor = 3.0F;
        }
        if (screenRecorder == null) {
            initScreenRecorder(width, height, bitrateFactor);
            if (screenRecorder == null) {
                // onError either schedules a retry or posts the start-fail event, depending on the
                // code and errorCount.
                onError(-1, "screen recorder init failed");
                return;
            }
            screenRecorder.startCapture();
            // Audio starts only after video capture, and only if prepare succeeded in
            // initScreenRecorder.
            if (audioStarted) {
                audioRecorder.start();
                sendVolumeControl(1, "start audio capture");
            } else {
                Logger.error(TAG, "audio recorder not ready");
            }
        } else {
            changeResolution(width, height);
        }
    }

    /**
     * Callable from any thread: stores the audio flags for the worker and queues the start.
     * mirroring becomes true at once, before any recorder exists.
     */
    public void startScreen(int width, int height, float bitrateFactor, boolean supportSystemAudio, boolean systemAudioEnabled) {
        Logger.info(TAG, "startScreen width: " + width + " height: " + height + " supportAudioCapture: " + supportSystemAudio);
        supportAudioCapture = supportSystemAudio;
        audioCaptureEnabled = systemAudioEnabled;

        Message msg = handler.obtainMessage(MSG_START_MIRROR, width, height, bitrateFactor);
        handler.sendMessage(msg);
        mirroring = true;
    }

    @Override
    public void onPreDraw(RenderTarget renderTarget) {
        // Time of the last drawn frame; onIdle advances it when more than 40 ms pass without a
        // draw.
        lastFrameTime = System.currentTimeMillis();
    }

    @Override
    public void onPostDraw(RenderTarget renderTarget) {
    }

    @Override
    public void onIdle() {
        if (System.currentTimeMillis() - lastFrameTime > 40) {
            lastFrameTime = System.currentTimeMillis();
        }
    }

    public void release() {
        stop();
        // quitSafely still delivers messages already due, so the stop queued by stop() runs before
        // the thread ends.
        handlerThread.quitSafely();
    }

    public void stop() {
        Logger.info(TAG, "stop");
        mirroring = false;

        // Removing queued start and stop messages means a start not yet handled never builds a
        // recorder, and exactly one stop runs. Queued restarts are not removed.
        handler.removeMessages(MSG_START_MIRROR);
        handler.removeMessages(MSG_STOP_MIRROR);
        handler.sendEmptyMessage(MSG_STOP_MIRROR);
    }

    @Override
    public void onError(int err, String desc) {
        Logger.error(TAG, "onError: " + err + ", " + desc);
        // Error codes 15 and 1 are retried a limited number of times.
        if ((err == 15 || err == VideoEncoder.ERROR_CODEC) && errorCount < MAX_RESTART_COUNT) {
            // Example: three such errors with no frame in between queue three restarts; a fourth,
            // with errorCount at 3, posts start_fail.
            Message message = handler.obtainMessage(MSG_RESTART_MIRROR, recordWidth, recordHeight);
            handler.sendMessage(message);
            errorCount++;
        } else {
            EventBus.getInstance().post(new ScreenProjectionAction<>("ScreenProjectionLogic.action_start_fail"));
        }
    }

    @Override
    public void onFrameBytes(byte[] csd, int size, long presentationTimestampUs) {
        // Codec-specific data goes through sendSpsPps, separate from frame data.
        AppHolder.getDataSender().sendSpsPps(TAG, csd, size);
    }

    @Override
    public void onEncodedFrame(byte[] buf, int size, long presentationTimestampUs) {
        // Each encoded frame marks output as flowing, clears the error count and posts a success
        // event before the frame is sent.
        hasFrames = true;
        errorCount = 0;
        EventBus.getInstance().post(new ScreenProjectionAction<>("ScreenProjectionLogic.action_start_success"));
        AppHolder.getDataSender().sendBytesWithListener(0, buf, size, null, true);
    }

    @Override
    public void onData(byte[] buf, long presentationTimeUs) {
        // The whole buffer is sent; presentationTimeUs is not forwarded.
        AppHolder.getDataSender().sendBytes(0, buf, buf.length, false);
    }

    @Override
    public void onEncodeSize(int width, int height, float bitrateFactor) {
        Logger.debug(TAG, "onEncoderStart: " + width + ", " + height + " bitrateFactor: " + bitrateFactor);
        // A reported encoder size ends a pending restart, which lets the next restartRecord
        // through.
        if (restarting) {
            restarting = false;
        }
        CtcpChannel channel = AppHolder.getNetworkService().getCtcpChannel();
        // Without a CTCP channel, the new size is not passed on.
        if (channel != null) {
            channel.setSize(width, height);
        }
    }

    @Override
    public void onStarted() {
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    public void setRotation(int rotation) {
        if (screenRecorder != null) {
            screenRecorder.setRotation(rotation);
        }
    }

    public void setBitrateFactor(float factor) {
        if (screenRecorder != null) {
            screenRecorder.setBitrateFactor(factor);
        }
    }

    /**
     * Before mirroring, params are only stored. During mirroring they apply at once on the calling
     * thread and any stored params are dropped. Enabled params resume encoding, resize and set the
     * frame rate; disabled params only stop encoding.
     */
    public void changeEncodeParams(EncodeParams params) {
        Logger.info(TAG, "changeEncodeParams: " + params);
        if (!mirroring) {
            Logger.info(TAG, "mirror not started, return");
            pendingParams = params;
            return;
        }
        pendingParams = null;
        if (screenRecorder != null) {
            if (params.isEnabled()) {
                screenRecorder.enableEncoding();
                changeResolution(params.getWidth(), params.getHeight());
                screenRecorder.setDesiredFps(params.getFrameRate());
            } else {
                screenRecorder.disableEncoding();
            }
        }
    }

    public void changeScreenResolution(int width, int height, float bitrateFactor) {
        Logger.info(TAG, "changeScreenResolution: " + width + " height: " + height);
        if (!mirroring) {
            Logger.info(TAG, "changeScreenResolution return");
            return;
        }
        // Re-queues a start with the current audio flags; while a recorder exists, the worker only
        // calls changeResolution.
        startScreen(width, height, bitrateFactor, supportAudioCapture, audioCaptureEnabled);
    }

    @Override
    public void onStopped() {
        Logger.info(TAG, "onEncoderStop===");
    }

    /**
     * Landscape input caps the height at the encoder maximum for that width; portrait or square
     * input caps the width for that height. A result of 0 leaves the value unchanged. Example:
     * 2400x1200 with a maximum height of 1080 becomes 2400x1080; a maximum of 1200 or more leaves
     * it as is.
     */
    public void adjustResolution(int width, int height) {
        if (screenRecorder != null) {
            if (width > height) {
                int maxHeight = ScreenHelper.getInstance().getMaxHeightFor(width);
                if (maxHeight != 0 && maxHeight != height && maxHeight <= height) {
                    height = maxHeight;
                }
            } else {
                int maxWidth = ScreenHelper.getInstance().getMaxWidthFor(height);
                if (maxWidth != 0 && maxWidth != width && maxWidth <= width) {
                    width = maxWidth;
                }
            }
            screenRecorder.updateResolution(width, height);
            hasFrames = false;
        }
    }

    public void setDropFrameMs(int dropFrameMs) {
        if (screenRecorder != null) {
            screenRecorder.setDropFrameMs(dropFrameMs);
        }
    }

    public void requestKeyFrame() {
        if (screenRecorder != null) {
            screenRecorder.requestKeyFrame();
        }
    }

    public void setBitrate(int bps) {
        if (screenRecorder != null) {
            screenRecorder.setBitrate(bps);
        }
    }

    /**
     * Both flag getters report the state set by startScreen and cleared by stop, not whether a
     * recorder exists.
     */
    public boolean isStarted() {
        return mirroring;
    }

    public boolean isMirroring() {
        return mirroring;
    }
}
