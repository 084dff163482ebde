package app.ui;

import android.os.Handler;
import android.os.Looper;

public final class MainLooperHandler extends Handler {
    private final Looper looper = Looper.getMainLooper();

    /**
     * Uses the creating thread's looper, so that thread must already have one.
     */
    public MainLooperHandler() {
    }

    public MainLooperHandler(Looper looper) {
        super(looper);
    }
}
