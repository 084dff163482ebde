/*
 * Deprecated callbacks adding, updating and removing Rect regions by int id, plus release.
 */
package sdk;

import android.graphics.Rect;

@Deprecated
public interface FrameBufferListener {
    @Deprecated
    void removeRegion(int id);

    @Deprecated
    void addRegion(int id, Rect rect);

    @Deprecated
    void updateRegion(int id, Rect rect);

    @Deprecated
    void release();
}
