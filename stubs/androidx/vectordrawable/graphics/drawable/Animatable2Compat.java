// Stand-in for androidx.vectordrawable:vectordrawable-animated (Google Maven only): the callback interface Glide's GifDrawable implements.
package androidx.vectordrawable.graphics.drawable;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public interface Animatable2Compat extends Animatable {
    void registerAnimationCallback(AnimationCallback callback);

    boolean unregisterAnimationCallback(AnimationCallback callback);

    void clearAnimationCallbacks();

    /**
     * Unlike androidx, this callback has no onAnimationStart, only onAnimationEnd.
     */
    abstract class AnimationCallback {
        public void onAnimationEnd(Drawable drawable) {
        }
    }
}
