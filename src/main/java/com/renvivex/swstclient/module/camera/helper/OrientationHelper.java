/*
 * Starts from the display rotation given at creation. OrientationEventListener calls
 * onOrientationChanged with the sensor angle, which is rounded to the nearest quarter turn and
 * compared with the last reported step, and the window's display rotation is checked on every call
 * as well. Callbacks stop once release or removeListener clears the listener.
 */
package com.renvivex.swstclient.module.camera.helper;

import android.app.Activity;
import android.view.OrientationEventListener;

/**
 * Follows the device's orientation in steps of 90 degrees: each new step goes to the listener
 * (onRotationChanged), and a display rotation other than the one it started with asks for a refresh.
 */
public class OrientationHelper extends OrientationEventListener {
    public interface Listener {
        void onRefresh();

        void onRotationChanged(int rotation);
    }

    private final Activity activity;
    private int displayRotation;
    /**
     * -1 so that the first known angle is always reported.
     */
    private int rotation = -1;
    private Listener listener;

    public OrientationHelper(Activity activity, int displayRotation) {
        super(activity);
        this.activity = activity;
        this.displayRotation = displayRotation;
    }

    public boolean isAvailable() {
        return canDetectOrientation();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void removeListener(Listener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void release() {
        listener = null;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN || listener == null) {
            return;
        }
        // Rounds to the nearest multiple of 90 and wraps 360 to 0: 44 gives 0, 45 gives 90, and
        // 350 gives (395 / 90) % 4 = 0.
        int step = ((orientation + 45) / 90 % 4) * 90;
        if (step != rotation) {
            rotation = step;
            listener.onRotationChanged(step);
        }
        // Compared only with the value stored last, so onRefresh fires once for each change of
        // display rotation.
        int display = activity.getWindowManager().getDefaultDisplay().getRotation();
        if (display != displayRotation) {
            displayRotation = display;
            listener.onRefresh();
        }
    }
}
