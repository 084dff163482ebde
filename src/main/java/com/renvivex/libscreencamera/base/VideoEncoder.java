package com.renvivex.libscreencamera.base;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.renvivex.libscreencamera.utils.LogUtil;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import render.Size2;

/**
 * H.264 encoder fed through its input Surface; codec headers and frames go to the listener as
 * byte arrays. Runs the codec's callbacks on its own thread.
 */
public class VideoEncoder extends MediaCodec.Callback {
    private static final String TAG = "com.renvivex.libscreencamera.VideoEncoder";
    private static final String MIME = "video/avc";
    public static final int ERROR_CODEC = 1;

    public interface EncoderListener {
        void onEncoderError(int err, String msg);

        void onEncoderFrameBytes(byte[] data, int size, long timestamp);

        void onEncodedFrame(byte[] data, int size, long timestamp);

        void onRecordFinished();
    }

    public interface EncoderCallback {
        void onEncodeSize(int width, int height, float frameRate);
    }

    private final Size2 srcSize;
    private Size2 destSize;
    private final int frameInterval;
    private HashMap<String, Integer> options;
    private final float frameRate;
    private final EncoderListener listener;
    private final boolean verticalFlip;
    private final boolean autoBitrate;
    private int bitrate;
    private int rotation;
    private MediaCodec codec;
    private Surface inputSurface;
    private HandlerThread thread;

    private VideoEncoder(Builder b) {
        srcSize = b.srcSize;
        destSize = b.destSize;
        frameInterval = b.frameInterval;
        options = b.options;
        frameRate = b.frameRate;
        listener = b.listener;
        verticalFlip = b.verticalFlip;
        autoBitrate = b.autoBitrate;
        bitrate = b.bitrate;
    }

    /**
     * Creates and starts the codec; a failure is thrown as IllegalStateException.
     */
    public synchronized void prepare() {
        Size2 size = getEncodeSize();
        MediaFormat format = MediaFormat.createVideoFormat(MIME, size.width, size.height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate > 0 ? bitrate : size.width * size.height * 3);
        format.setFloat(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, frameInterval);
        if (options != null) {
            for (Map.Entry<String, Integer> e : options.entrySet()) {
                format.setInteger(e.getKey(), e.getValue());
            }
        }
        LogUtil.i(TAG, "prepare " + format + " autoBitrate: " + autoBitrate);
        try {
            thread = new HandlerThread(TAG);
            thread.start();
            codec = MediaCodec.createEncoderByType(MIME);
            codec.setCallback(this, new Handler(thread.getLooper()));
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = codec.createInputSurface();
            codec.start();
        } catch (Exception e) {
            release();
            throw new IllegalStateException("video encoder init failed: " + e, e);
        }
    }

    public synchronized void release() {
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception ignored) {
            }
            codec.release();
            codec = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
        if (thread != null) {
            thread.quitSafely();
            thread = null;
        }
    }

    public void restart() {
        release();
        prepare();
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    public Size2 getEncodeSize() {
        return destSize != null ? destSize : srcSize;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public int getRotation() {
        return rotation;
    }

    public boolean isVerticalFlip() {
        return verticalFlip;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setSize(int width, int height) {
        destSize = new Size2(width, height);
    }

    public void setOptions(HashMap<String, Integer> options) {
        this.options = options;
    }

    /**
     * Applies at once to a running codec and to every later prepare.
     */
    public synchronized void setBitrate(int bitrate) {
        this.bitrate = bitrate;
        setParameter(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
    }

    public void requestKeyFrame() {
        setParameter(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
    }

    private synchronized void setParameter(String key, int value) {
        if (codec != null) {
            Bundle params = new Bundle();
            params.putInt(key, value);
            codec.setParameters(params);
        }
    }

    @Override
    public void onInputBufferAvailable(@NonNull MediaCodec mc, int index) {
    }

    @Override
    public void onOutputBufferAvailable(@NonNull MediaCodec mc, int index, @NonNull MediaCodec.BufferInfo info) {
        ByteBuffer buffer = mc.getOutputBuffer(index);
        if (buffer != null && info.size > 0) {
            byte[] data = new byte[info.size];
            buffer.position(info.offset);
            buffer.get(data, 0, info.size);
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                listener.onEncoderFrameBytes(data, info.size, info.presentationTimeUs);
            } else {
                listener.onEncodedFrame(data, info.size, info.presentationTimeUs);
            }
        }
        mc.releaseOutputBuffer(index, false);
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            listener.onRecordFinished();
        }
    }

    @Override
    public void onError(@NonNull MediaCodec mc, @NonNull MediaCodec.CodecException e) {
        listener.onEncoderError(ERROR_CODEC, "video encoder error: " + e.getMessage());
    }

    @Override
    public void onOutputFormatChanged(@NonNull MediaCodec mc, @NonNull MediaFormat format) {
        LogUtil.i(TAG, "output format: " + format);
    }

    public static class Builder {
        private Size2 srcSize;
        private Size2 destSize;
        private int frameInterval;
        private HashMap<String, Integer> options;
        private float frameRate;
        private EncoderListener listener;
        private boolean verticalFlip;
        private boolean autoBitrate;
        private int bitrate;

        public Builder setSrcSize(Size2 size) {
            srcSize = size;
            return this;
        }

        public Builder setDestSize(Size2 size) {
            destSize = size;
            return this;
        }

        public Builder setFrameInterval(int interval) {
            frameInterval = interval;
            return this;
        }

        public Builder setOptions(HashMap<String, Integer> options) {
            this.options = options;
            return this;
        }

        public Builder setFrameRate(float rate) {
            frameRate = rate;
            return this;
        }

        public Builder setListener(EncoderListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setVerticalFlip(boolean flip) {
            verticalFlip = flip;
            return this;
        }

        public Builder setAutoBitrate(boolean auto) {
            autoBitrate = auto;
            return this;
        }

        public Builder setBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public VideoEncoder build() {
            return new VideoEncoder(this);
        }
    }
}
