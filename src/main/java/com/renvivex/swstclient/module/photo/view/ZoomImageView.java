/*
 * Scales and rotates a fit-centred image through the View's own scale, pivot and rotation
 * properties. A pinch, accepted only while touchable, scales about the fingers' focus. zoomTo
 * scales about a pivot given as fractions of the view. recycle resets everything so the view can
 * be reused.
 */
package com.renvivex.swstclient.module.photo.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A photo page that zooms about a point (given as fractions of its size) and rotates; pinching zooms
 * it while it is touchable.
 */
public class ZoomImageView extends AppCompatImageView {
    /**
     * Upper bound for pinch zoom only; zoomTo applies whatever scale it is given.
     */
    private static final float MAX_SCALE = 3f;
    private final ScaleGestureDetector scaleDetector;
    private boolean touchable = true;
    /**
     * The last rotation set through setRotationTo, which getmRotation reads back.
     */
    private float mRotation;

    public ZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The new scale multiplies the current one by the gesture's factor and is held
                // within 1..MAX_SCALE. For example, 2.5 × 1.4 = 3.5 is held at 3.
                float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void zoomTo(double centerX, double centerY, double scale, boolean animate) {
        // Fractions become pixels: centerX 0.25 on a 400 px wide view puts the pivot at x 100.
        setPivotX((float) (centerX * getWidth()));
        setPivotY((float) (centerY * getHeight()));
        if (animate) {
            animate().scaleX((float) scale).scaleY((float) scale).setDuration(200).start();
        } else {
            setScaleX((float) scale);
            setScaleY((float) scale);
        }
    }

    public float getmRotation() {
        return mRotation;
    }

    public void setRotationTo(float rotation) {
        mRotation = rotation;
        setRotation(rotation);
    }

    public void recycle(Context context) {
        // The animation is cancelled first so that a running zoomTo animation cannot overwrite the
        // scale reset below.
        animate().cancel();
        setImageDrawable(null);
        setScaleX(1f);
        setScaleY(1f);
        setRotationTo(0f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When not touchable, every event returns false without reaching the detector, so no pinch
        // starts.
        return touchable && scaleDetector.onTouchEvent(event);
    }
}
