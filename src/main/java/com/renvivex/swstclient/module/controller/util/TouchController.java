/*
 * Each view's MotionEvents are passed to handleTouch with that view's id, and a per-view float[]
 * is kept from ACTION_DOWN until up or cancel; a move past the touch slop marks the touch as a
 * drag. release clears the listener, the tracked touches and the key views, and handleTouch then
 * returns false, as it does before setListener, so the event is not consumed.
 */
package com.renvivex.swstclient.module.controller.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.HashSet;
import java.util.Set;

/**
 * Turns the touches on the controller views into gestures: a short still touch is a left click, a
 * long still touch a right click, a drag moves (and scrolls by its vertical step); views marked
 * with pressKey report their press and release instead of clicks.
 */
public class TouchController {

    public interface GestureListener {
        void onLeftClick(int id);

        void onRightClick(int id);

        void onPressDown(int id);

        void onPressUp(int id);

        void onMove(int id, float offsetX, float offsetY);

        void onScroll(int id, float distance);
    }

    private final int touchSlop;
    /**
     * A still touch held at least this long counts as a right click rather than a left click.
     */
    private final int longPressMs = ViewConfiguration.getLongPressTimeout();
    /**
     * Keyed by view id, so each view tracks only one touch at a time.
     */
    private final SparseArray<float[]> touches = new SparseArray<>();
    /**
     * View ids registered by pressKey; their touches report press down and up and never clicks.
     */
    private final Set<Integer> keys = new HashSet<>();
    private GestureListener listener;

    public TouchController(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(GestureListener listener) {
        this.listener = listener;
    }

    public void pressKey(int viewId) {
        keys.add(viewId);
    }

    /**
     * Per view: {downX, downY, lastX, lastY, moved}.
     */
    public boolean handleTouch(int viewId, MotionEvent event) {
        if (listener == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        boolean key = keys.contains(viewId);
        float[] t = touches.get(viewId);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new down replaces any touch still tracked for this view.
                touches.put(viewId, new float[]{x, y, x, y, 0});
                if (key) {
                    listener.onPressDown(viewId);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no tracked down, such as one that began before setListener, is
                // ignored.
                if (t == null) {
                    break;
                }
                // The slop is measured from the down point: with a slop of 8, a move from (10,10)
                // to (20,10) is 10 away and starts the drag.
                if (t[4] == 0 && Math.hypot(x - t[0], y - t[1]) > touchSlop) {
                    t[4] = 1;
                }
                if (t[4] == 1) {
                    // The first drag step reports the whole offset from the down point, because
                    // last still equals down, so the example above gives onMove(10,0) and
                    // onScroll(0); later steps report the offset since the previous move.
                    listener.onMove(viewId, x - t[2], y - t[3]);
                    listener.onScroll(viewId, y - t[3]);
                    t[2] = x;
                    t[3] = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touches.remove(viewId);
                // Key views get onPressUp on cancel as well, so a press never stays down.
                if (key) {
                    listener.onPressUp(viewId);
                } else if (t != null && t[4] == 0 && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // The held time is the event time minus the down time, both in milliseconds.
                    if (event.getEventTime() - event.getDownTime() < longPressMs) {
                        listener.onLeftClick(viewId);
                    } else {
                        listener.onRightClick(viewId);
                    }
                }
                break;
        }
        return true;
    }

    public void release() {
        listener = null;
        touches.clear();
        keys.clear();
    }
}
