package com.renvivex.libscreencamera.base;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC-LC encoder for 16-bit PCM; each encoded frame goes to the listener, with an ADTS header
 * when asked for.
 */
public class AudioCodecEncoder {
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000};

    public interface EncoderListener {
        void onData(byte[] buf, long presentationTimeUs);

        void onStarted();

        void onStopped();
    }

    private final EncoderListener listener;
    private final boolean adts;
    private final int sampleRate;
    private final int channels;
    private final MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public AudioCodecEncoder(int sampleRate, int channels, int bitrate, boolean adts, EncoderListener listener) throws IOException {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.adts = adts;
        this.listener = listener;
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    public void start() {
        codec.start();
        listener.onStarted();
    }

    /**
     * Queues one PCM block (waiting up to 10 ms for a buffer) and hands on what is ready.
     */
    public void encode(byte[] pcm, int size, long presentationTimeUs) {
        int index = codec.dequeueInputBuffer(10_000);
        if (index >= 0) {
            ByteBuffer in = codec.getInputBuffer(index);
            in.clear();
            in.put(pcm, 0, Math.min(size, in.remaining()));
            codec.queueInputBuffer(index, 0, in.position(), presentationTimeUs, 0);
        }
        int out;
        while ((out = codec.dequeueOutputBuffer(info, 0)) >= 0) {
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                int header = adts ? 7 : 0;
                byte[] data = new byte[info.size + header];
                if (adts) {
                    writeAdtsHeader(data);
                }
                ByteBuffer buf = codec.getOutputBuffer(out);
                buf.position(info.offset);
                buf.get(data, header, info.size);
                listener.onData(data, info.presentationTimeUs);
            }
            codec.releaseOutputBuffer(out, false);
        }
    }

    private void writeAdtsHeader(byte[] packet) {
        int length = packet.length;
        int freqIdx = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) {
                freqIdx = i;
            }
        }
        int profile = 2;
        packet[0] = (byte) 0xFF;
        packet[1] = (byte) 0xF1;
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (channels >> 2));
        packet[3] = (byte) (((channels & 3) << 6) + (length >> 11));
        packet[4] = (byte) ((length & 0x7FF) >> 3);
        packet[5] = (byte) (((length & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    public void stop() {
        try {
            codec.stop();
        } catch (IllegalStateException ignored) {
        }
        codec.release();
        listener.onStopped();
    }
}
