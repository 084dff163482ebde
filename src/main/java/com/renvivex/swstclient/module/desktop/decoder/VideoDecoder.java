/*
 * Decodes an H.264 stream delivered as DataPackets with MediaCodec in asynchronous mode, rendering
 * frames onto a Surface built from the supplied SurfaceTexture. Public calls update state on the
 * caller's thread and post messages to a private HandlerThread, which runs configure, start, stop,
 * release and input queuing in posting order. Packets and free input buffer indices meet through
 * two queues, and whichever arrives second posts an MSG_INPUT_FRAME that pairs them. Until a PPS
 * arrives, only SPS and PPS packets are queued. A self-repeating check reports stalled output, and
 * every error goes to the listener before release is posted.
 */
package com.renvivex.swstclient.module.desktop.decoder;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;

import androidx.annotation.NonNull;

import app.AppHolder;

import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.base.util.DeviceUtils;

import memory.MemoryTrimmer;
import obvara.connection.DataPacket;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Extends MediaCodec.Callback so that, after setCallback(this), the codec reports buffers, format
 * changes and errors straight to this object.
 */
public class VideoDecoder extends MediaCodec.Callback {

    private static final int STATE_IDLE = 0; //空闲
    private static final int STATE_CONFIGURED = 1; //已经配置
    private static final int STATE_STARTED = 2; //已经开始
    private static final int STATE_STOPPING = 3; //正在停止
    private static final int STATE_RELEASED = 4; //已经销毁

    /**
     * Static, so codec.start() is serialized across every VideoDecoder instance in the process,
     * not only within one.
     */
    private static final Object SYNC_LOCK = new Object();
    /**
     * Used both as the period of the output check and as the silence, in milliseconds, after which
     * output counts as stalled.
     */
    private static final int NO_FRAME_TIMEOUT_MS = 5000;
    /**
     * Protected so subclasses can post it; it reaches the onSurfaceChanged hook on the handler
     * thread.
     */
    protected static final int MSG_SURFACE_CHANGED = 5;

    private static final int MSG_CONFIGURE = 1;
    private static final int MSG_START = 2;
    private static final int MSG_STOP = 3;
    private static final int MSG_RELEASE = 4;
    private static final int MSG_INPUT_FRAME = 6;
    private static final int MSG_CHECK_OUTPUT = 7;

    /**
     * Holds packets waiting for a free input buffer. queueFrame and onInputBufferAvailable both
     * lock this object, and each adds to its own queue only when the other queue is empty, so at
     * most one of the two queues holds entries at a time. releaseCodec sets it to null, and
     * inputVideoData checks for that.
     */
    private BlockingQueue<DataPacket> frameQueue = new LinkedBlockingQueue<>();
    /**
     * Holds input buffer indices that the codec has handed out and no packet has claimed yet. They
     * belong to the current codec only, so stopCodec clears them.
     */
    private BlockingQueue<Integer> inputBufferQueue = new LinkedBlockingQueue<>();
    private HandlerThread handlerThread;
    protected Handler handler;
    private MediaCodec codec;
    private DecoderListener listener;
    /**
     * Holds one of the STATE_ constants; it is written on both the caller's thread and the handler
     * thread.
     */
    private int state;
    private int width;
    private int height;
    protected MediaFormat mediaFormat;
    /**
     * Becomes true once a PPS packet is queued, which opens the gate in inputVideoData. stop()
     * resets it, so a restarted stream must send SPS and PPS again.
     */
    private boolean headersSent;
    protected String tag = getClass().getSimpleName();
    /**
     * Both times come from SystemClock.elapsedRealtime(). Zero means no input or no output has
     * been seen yet, which makes checkOutputTimeout skip its test.
     */
    private long lastInputTime;
    private long lastOutputTime;
    /**
     * Limits the per-packet info log to the first 10 packets after each start.
     */
    private int inputLogCount;
    /**
     * Counts input buffers queued with BUFFER_FLAG_CODEC_CONFIG; stopCodec resets it.
     */
    private int configFrameCount;
    protected SurfaceTexture surfaceTexture;

    public VideoDecoder() {
        initHandler();
    }

    /**
     * Runs on the handler thread. state becomes STARTED only after codec.start() returns, so
     * queueInputBuffer rejects frames until then. The posted MSG_CHECK_OUTPUT starts the recurring
     * stall check.
     */
    private void startCodec() {
        synchronized (SYNC_LOCK) {
            codec.start();
        }

        state = STATE_STARTED;
        handler.sendMessage(handler.obtainMessage(MSG_CHECK_OUTPUT));
        Logger.debug(tag, "start end");
    }

    /**
     * Runs on the handler thread. Pending input and check messages are removed and both queues
     * cleared, because buffer indices from the stopped codec are no longer valid. configFrameCount
     * is reset so the first two packets after a restart are flagged as codec config again. The
     * codec object is kept until the next configureMediaCodec releases it.
     */
    private void stopCodec() throws Exception {
        codec.stop();
        codec.setCallback(null);
        configFrameCount = 0;
        inputLogCount = 0;
        handler.removeMessages(MSG_CHECK_OUTPUT);
        handler.removeMessages(MSG_INPUT_FRAME);
        clearFrameQueue();
        inputBufferQueue.clear();
        Logger.debug(tag, "frame queue:" + frameQueue.size());
    }

    private void clearFrameQueue() {
        frameQueue.clear();
    }

    private void configureMediaCodec() throws Exception {
        Logger.debug(tag, "configureMediaCodec");

        // Width and height come from the last configure(width, height) call.
        mediaFormat = new MediaFormat();
        mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        mediaFormat.setInteger(MediaFormat.KEY_WIDTH, width);
        mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, height);
        // A restart configures a new codec, so the stopped one is released first.
        if (codec != null) {
            codec.release();
        }

        // On devices matched by any of these three DeviceUtils checks, the decoder is chosen by
        // name as the software H.264 decoder. Elsewhere MediaCodec picks the default decoder for
        // the AVC type.
        if (!DeviceUtils.isChromeOs(AppHolder.getInstance().getContext()) && !DeviceUtils.isPixelDevice() && !DeviceUtils.isRedmiK20()) {
            Logger.debug(tag, "configureMediaCodec use hard createDecoderByType");
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } else {
            Logger.debug(tag, "configureMediaCodec use soft OMX.google.h264.decoder");
            codec = MediaCodec.createByCodecName("OMX.google.h264.decoder");
        }
        // MediaCodec needs setCallback before configure for asynchronous mode. Output is then
        // rendered into a Surface that wraps the texture given to setSurface.
        codec.setCallback(this);
        codec.configure(mediaFormat, new Surface(surfaceTexture), null, 0);
    }

    /**
     * Caller side of the pairing. If a free index is waiting, the packet and that index go to the
     * handler thread together; otherwise the packet waits in frameQueue until
     * onInputBufferAvailable takes it.
     */
    private synchronized void queueFrame(DataPacket packet) {
        if (inputBufferQueue.isEmpty()) {
            frameQueue.offer(packet);
            return;
        }

        Message message = Message.obtain();
        message.what = MSG_INPUT_FRAME;
        message.obj = packet;
        message.arg1 = inputBufferQueue.poll();
        handler.sendMessage(message);
    }

    /**
     * Runs on the handler thread for each paired packet and index. getCapacity() is taken as the
     * number of bytes to copy from getData().
     */
    private void queueInputBuffer(MediaCodec mediaCodec, int id, DataPacket packet) {
        // Pairs posted before a stop can still arrive here; outside STARTED they are dropped.
        if (state != STATE_STARTED) {
            Logger.warn(tag, "doOnInputBufferAvailable illegal state");
            return;
        }

        try {
            ByteBuffer buffer = mediaCodec.getInputBuffer(id);
            int size;
            if (packet != null) {
                lastInputTime = SystemClock.elapsedRealtime();
                size = packet.getCapacity();
                if (inputLogCount < 10) {
                    Logger.info(tag, "onInputBufferAvailable: " + size);
                    inputLogCount++;
                }

                // MediaCodec reads this as microseconds, so a getLength() of 40 becomes 40000.
                long pts = packet.getLength() * 1000L;
                // Rewinding before the put writes from position 0, and rewinding after it leaves
                // the buffer positioned at the start of the copied bytes.
                buffer.rewind();
                buffer.put(packet.getData(), 0, size);
                buffer.rewind();

                // The bytes now live in the codec buffer, so the packet is returned before
                // queuing.
                MemoryTrimmer.recycle(packet);

                // the first two frames (SPS and PPS) are queued as codec config
                if (configFrameCount > 1) {
                    mediaCodec.queueInputBuffer(id, 0, size, pts, 0);
                } else {
                    // Taken while the count is 0 or 1, so the first two queued packets after a
                    // start are flagged. From the third packet on, the count stays at 2 and the
                    // other branch runs.
                    mediaCodec.queueInputBuffer(id, 0, size, pts, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
                    configFrameCount++;
                }
            } else {
                // A null packet hands the buffer back empty so the index is not lost.
                mediaCodec.queueInputBuffer(id, 0, 0, 0, 0);
            }
        } catch (Exception e) {
            // Any failure while copying or queuing goes through handleError, which ends in a
            // release.
            handleError(e);
        }
    }

    /**
     * Creates the single worker thread on which all codec commands run one at a time in posting
     * order. The thread name adds hashCode() so each instance's thread can be told apart.
     * Exceptions from any command reach handleError instead of escaping the looper.
     */
    private void initHandler() {
        Logger.debug(tag, "initHandler");
        handlerThread = new HandlerThread(tag + hashCode());
        handlerThread.setPriority(Thread.MIN_PRIORITY);
        handlerThread.start();

        Logger.debug(tag, "Looper prepare");
        handler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case MSG_CONFIGURE:
                            configureMediaCodec();
                            break;

                        case MSG_START:
                            startCodec();
                            break;

                        case MSG_STOP:
                            stopCodec();
                            break;

                        case MSG_RELEASE:
                            releaseCodec();
                            break;

                        case MSG_SURFACE_CHANGED:
                            onSurfaceChanged();
                            break;

                        case MSG_INPUT_FRAME:
                            // arg1 carries the input buffer index and obj the packet, as set by
                            // queueFrame or onInputBufferAvailable.
                            queueInputBuffer(codec, msg.arg1, (DataPacket) msg.obj);
                            break;

                        case MSG_CHECK_OUTPUT:
                            checkOutputTimeout();
                            break;
                    }
                } catch (Exception e) {
                    handleError(e);
                }
            }
        };

        Logger.debug(tag, "initHandler end");
    }

    /**
     * Reads byte 4, so data must hold at least five bytes. For example, a header byte 0x68 masks
     * to 8 and counts as a PPS.
     */
    private boolean isPpsFrame(DataPacket packet) {
        // NAL unit type 8 (PPS) right after the 4-byte start code
        if (packet != null && (packet.getData()[4] & 0x1f) == 0x8) {
            Logger.debug(tag, "is pps: " + packet.getCapacity());
            return true;
        }
        return false;
    }

    /**
     * For example, a header byte 0x67 masks to 7 and counts as an SPS.
     */
    private boolean isSpsFrame(DataPacket packet) {
        // NAL unit type 7 (SPS) right after the 4-byte start code
        if (packet != null && (packet.getData()[4] & 0x1f) == 0x7) {
            Logger.debug(tag, "is sps: " + packet.getCapacity());
            return true;
        }
        return false;
    }

    /**
     * Called from the handler thread and from codec callbacks. The listener hears the error first,
     * then MSG_RELEASE is queued, so release runs after messages already posted.
     */
    private void handleError(Exception e) {
        e.printStackTrace();
        Logger.debug(tag, "onError:" + e);

        if (null != listener) {
            listener.onDecodeError(e);
        }
        requestRelease();
    }

    /**
     * The next check is scheduled before any early return, so the check repeats every
     * NO_FRAME_TIMEOUT_MS until stopCodec removes it or the thread quits.
     */
    private void checkOutputTimeout() {
        handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK_OUTPUT), NO_FRAME_TIMEOUT_MS);
        long now = SystemClock.elapsedRealtime();
        if (0 == lastInputTime || 0 == lastOutputTime) {
            Logger.warn(tag, "onHandleOutPutNoFrame return" + " mLastOutputTime:" + lastOutputTime + " mLastInputTime:" + lastInputTime);
            return;
        }

        // Reports only when output has been silent for over 5000 ms while input arrived in the
        // last 100 ms. For example, now 20000, last output 14000 and last input 19950 give 6000 >
        // 5000 and 50 < 100, so onNoOutputFrame fires. If input has also paused, nothing is
        // reported.
        if (now - lastOutputTime > NO_FRAME_TIMEOUT_MS && now - lastInputTime < 100) {
            if (null != listener) {
                Logger.warn(tag, "onHandleOutPutNoFrame no frame");
                listener.onNoOutputFrame();
            }
        }
    }

    /**
     * STOPPING is set at once, so inputVideoData rejects packets before MSG_STOP is handled.
     * start() is refused from STOPPING, so configure must be called again to restart.
     */
    public void stop() {
        headersSent = false;
        state = STATE_STOPPING;
        handler.sendMessage(handler.obtainMessage(MSG_STOP));
    }

    /**
     * state and size are set on the caller's thread, so a start() right after is accepted.
     * MSG_CONFIGURE is handled before MSG_START because both go through the same looper in order.
     */
    public void configure(int width, int height) {
        Logger.debug(tag, "configure width:" + width + ", height:" + height);
        state = STATE_CONFIGURED;
        this.width = width;
        this.height = height;
        handler.sendMessage(handler.obtainMessage(MSG_CONFIGURE));
    }

    @Override
    public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException
            e) {
        handleError(e);
    }

    @Override
    public synchronized void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
        if (frameQueue.isEmpty()) {
            inputBufferQueue.add(index);
            return;
        }

        Message message = Message.obtain();
        message.what = MSG_INPUT_FRAME;
        message.obj = frameQueue.poll();
        message.arg1 = index;
        handler.sendMessage(message);
    }

    @Override
    public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull
            MediaCodec.BufferInfo info) {
        // Recorded before rendering, so checkOutputTimeout sees output activity even if the
        // release fails.
        lastOutputTime = SystemClock.elapsedRealtime();
        try {
            // true renders the buffer onto the configured Surface as it is returned to the codec.
            codec.releaseOutputBuffer(index, true);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
        // Forwards the decoded size from the new output format to the listener.
        notifyVideoSizeChanged(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger
                (MediaFormat
                        .KEY_HEIGHT));
    }

    public void inputVideoData(DataPacket packet) {
        // After stop or release, the packet is returned to the pool and ignored.
        if (state == STATE_STOPPING || state == STATE_RELEASED || frameQueue == null) {
            MemoryTrimmer.recycle(packet);
            Logger.warn(tag, "inputVideoData return");
            return;
        }

        // Before the headers are sent, only SPS and PPS packets are queued; any other packet is
        // not passed on.
        if (!headersSent) {
            if (isSpsFrame(packet)) {
                // A queued packet may be recycled at once, so an SPS packet is not read again.
                queueFrame(packet);
            } else if (isPpsFrame(packet)) {
                queueFrame(packet);
                headersSent = true;
            }
        } else {
            queueFrame(packet);
        }
    }

    public void setMediaCodecListener(DecoderListener listener) {
        this.listener = listener;
    }

    protected void notifyVideoSizeChanged(int width, int height) {
        if (null != listener) {
            listener.onVideoSizeChanged(width, height);
        }
    }

    /**
     * Posts the release instead of running it, so it runs on the handler thread after earlier
     * messages.
     */
    public void requestRelease() {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(MSG_RELEASE));
        }
    }

    /**
     * Releases the codec and texture, sets frameQueue to null so inputVideoData stops accepting
     * packets, and quits the thread. quit() discards messages still pending on the looper.
     */
    public void releaseCodec() {
        Logger.debug(tag, "releaseMediaCodec");

        if (codec != null) {
            Logger.debug(tag, "release MediaCodec");
            codec.release();
            codec = null;
        }

        if (surfaceTexture != null) {
            Logger.debug(tag, "release surface");
            surfaceTexture.release();
            surfaceTexture = null;
        }

        if (frameQueue != null) {
            frameQueue.clear();
            frameQueue = null;
        }

        state = STATE_RELEASED;
        handlerThread.quit();
    }

    /**
     * The old texture is released only when a different one replaces it. Passing the same texture
     * again just posts MSG_SURFACE_CHANGED.
     */
    public void setSurface(SurfaceTexture surfaceTexture) {
        if (this.surfaceTexture != null && this.surfaceTexture != surfaceTexture) {
            this.surfaceTexture.release();
        }
        this.surfaceTexture = surfaceTexture;
        handler.sendMessage(handler.obtainMessage(MSG_SURFACE_CHANGED));
    }

    /**
     * Hook that runs on the handler thread after setSurface; it does nothing here.
     */
    protected void onSurfaceChanged() {

    }

    /**
     * Accepted only from CONFIGURED. After a start the state is STARTED, so a second start is
     * refused.
     */
    public void start() {
        Logger.debug(tag, "start");
        if (state == STATE_CONFIGURED) {
            handler.sendMessage(handler.obtainMessage(MSG_START));
        } else {
            Logger.warn(tag, "start in illegal state of " + state);
        }
    }

    /**
     * Receives decoded size changes, stalled-output reports and errors. onNoOutputFrame is called
     * on the decoder's handler thread.
     */
    public interface DecoderListener {

        void onVideoSizeChanged(int width, int height);

        void onNoOutputFrame();

        void onDecodeError(Exception e);
    }
}
