/*
 * A single shared instance clears the static AV state in one synchronized step.
 */
package media;

import com.renvivex.swstclient.module.av.activity.AVActivity;
import com.renvivex.swstclient.module.av.logic.AvLogic;

/**
 * Forgets the media that was playing on the receiver: the AV logic kept for a playing item and its
 * play state. Called when the connection is released.
 */
public final class MediaHelper {
    private static final MediaHelper INSTANCE = new MediaHelper();

    public static MediaHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void reset() {
        if (AVActivity.sharedLogic != null) {
            // Observer removal goes first, while the shared logic is still reachable; once the
            // field is nulled there is no handle left to unhook it.
            AVActivity.sharedLogic.removeObserver();
            AVActivity.sharedLogic = null;
        }
        AvLogic.playState = 0;
        AvLogic.transmitted = false;
        AvLogic.playProgress = 0;
    }
}
