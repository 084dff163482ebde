/*
 * A recorder calls these with an error code and text, or with bytes, their used size and a
 * timestamp.
 */
package listener;

/**
 * Output of a recorder: errors, codec header bytes (SPS/PPS) and encoded frames.
 */
public interface FrameListener {
    void onError(int err, String msg);

    void onFrameBytes(byte[] data, int size, long timestamp);

    void onEncodedFrame(byte[] data, int size, long timestamp);
}
