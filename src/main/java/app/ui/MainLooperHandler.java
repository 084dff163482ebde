/*
 * Handler bound to the main thread's looper by default, or to any looper passed in.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

public final class MainLooperHandler extends Handler {
    private final Looper looper = Looper.getMainLooper();

    public MainLooperHandler() {
        super(Looper.getMainLooper());
    }

    public MainLooperHandler(Looper looper) {
        super(looper);
    }
}
