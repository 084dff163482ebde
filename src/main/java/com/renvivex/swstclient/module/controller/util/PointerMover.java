/*
 * Callers add motion through move at any rate, and it builds up in dx and dy; flush runs on the
 * main looper every FRAME_MS, posts the summed offset through postBuffered, zeroes the sums and
 * reschedules itself while started. move and flush lock the same object, so a move cannot land
 * between reading the sums and zeroing them.
 */
package com.renvivex.swstclient.module.controller.util;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.action.MouseControllerAction;
import com.renvivex.swstclient.module.base.component.params.MotionParams;

/**
 * Sums pointer motion from fast sensor callbacks and sends it as one raw-pixel move (size 0x0)
 * every FRAME_MS while started.
 */
public class PointerMover {
    private static final long FRAME_MS = 20;
    private static final Point RAW = new Point();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one Runnable so that removeCallbacks in stop can find the posted instance.
     */
    private final Runnable frame = this::flush;
    private float dx;
    private float dy;
    private boolean started;

    public void start() {
        started = true;
        handler.postDelayed(frame, FRAME_MS);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(frame);
        // Motion summed since the last flush is discarded, not sent.
        dx = 0;
        dy = 0;
    }

    /**
     * z (depth) has no meaning for a flat pointer and is not sent.
     */
    public synchronized void move(float dx, float dy, double z) {
        this.dx += dx;
        this.dy += dy;
    }

    private synchronized void flush() {
        // Empty frames send nothing: moves of (2,1), (3,-1) and (0,4) within one frame go out as
        // one move of (5,4), and a frame with no moves posts no event.
        if (dx != 0 || dy != 0) {
            MouseControllerAction<MotionParams> action = new MouseControllerAction<>("MouseControllerLogic.action_mouse_offset_move");
            action.setParams(new MotionParams(dx, dy, RAW));
            EventBus.getInstance().postBuffered(action);
            dx = 0;
            dy = 0;
        }
        if (started) {
            handler.postDelayed(frame, FRAME_MS);
        }
    }
}
