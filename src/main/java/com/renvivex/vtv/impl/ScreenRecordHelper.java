/*
 * One shared instance owns at most one recorder process: startRecord launches it unless one is
 * running, stopRecord kills it, and readFrame pulls bytes from its output.
 */
package com.renvivex.vtv.impl;

import android.util.Log;

import java.io.IOException;

/**
 * Records the screen with the platform's screenrecord tool as a raw H.264 stream; readFrame hands
 * out the stream's bytes as they come.
 */
public final class ScreenRecordHelper {
    public static final ScreenRecordHelper INSTANCE = new ScreenRecordHelper();
    private static final String TAG = "ScreenRecordHelper";
    private Process process;

    private ScreenRecordHelper() {
    }

    public synchronized void startRecord() {
        if (process != null) {
            return;
        }
        try {
            // The "-" target sends the stream to standard output, which is what the process's
            // input stream reads; a failed start leaves process null.
            process = new ProcessBuilder("screenrecord", "--output-format=h264", "-").start();
        } catch (IOException e) {
            Log.e(TAG, "start record failed", e);
        }
    }

    public synchronized void stopRecord() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    /**
     * Returns the number of bytes read into data, or -1 when nothing is being recorded or the
     * stream has ended.
     */
    public int readFrame(byte[] data) {
        // readFrame takes no lock, so the field is copied once and a concurrent stopRecord cannot
        // null it between the check and the read.
        Process recorder = process;
        if (recorder == null) {
            return -1;
        }
        try {
            // Blocks until bytes arrive and returns at most data.length of them; once the process
            // is destroyed the read ends in -1 or an IOException, and both give -1.
            return recorder.getInputStream().read(data);
        } catch (IOException e) {
            return -1;
        }
    }
}
