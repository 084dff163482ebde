/*
 * Declares touch control: enabling, source, mode, writing mode, palm rejection, gestures,
 * calibration, upgrades and dispatching SDKMotionEvents. Touch regions are added, updated and
 * removed by int id with a Rect, like the deprecated FrameBufferListener region callbacks.
 */
package sdk;

import android.graphics.Rect;

import com.renvivex.sdk.model.SDKCapTouchUpgradeType;
import com.renvivex.sdk.model.SDKMotionEvent;
import com.renvivex.sdk.model.SDKUSBSource;

public interface TouchController {
    public static final int INVALID_ID = -2;

    void setTouchEnabled(boolean enabled);

    boolean isTouchEnabled();

    void removeTouchRegion(int id);

    void setCalibrating(boolean calibrating);

    boolean isCalibrating();

    void setSource(SDKUSBSource source);

    void upgradeTouch(SDKCapTouchUpgradeType upgradeType);

    void cancelUpgrade();

    SDKUSBSource getSource();

    int getTouchRegionCount();

    boolean isTouchPressed();

    boolean dispatchMotionEvent(SDKMotionEvent motionEvent);

    SDKCapTouchUpgradeType getServerType();

    void setWritingMode(boolean enabled);

    int getTouchMode();

    void setTouchMode(int mode);

    void addTouchRegion(int id, Rect region);

    /**
     * Unlike addTouchRegion, this also takes an enabled flag for the region.
     */
    void updateTouchRegion(int id, Rect region, boolean enabled);

    boolean isWritingMode();

    void setPalmRejection(boolean enabled);

    void resetTouchRegions();

    void setGestureEnabled(boolean enabled);
}
