/*
 * Bundles what one preview load needs: the activity, the video path and the target ImageView. The
 * activity is held only through a weak reference, so a pending load does not keep a closed screen
 * alive. Readers must check get() for null.
 */
package com.renvivex.swstclient.module.av.model;

import android.app.Activity;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * A preview to load: the video file at path into imageView, while the activity lives.
 */
public class VideoLoadParams {
    /**
     * A WeakReference lets the activity be collected. get() returns null once it is gone.
     */
    private final WeakReference<Activity> activityRef;
    private final String path;
    /**
     * Unlike the activity, the view is held by a plain reference for as long as this object lives.
     */
    private final ImageView imageView;

    public VideoLoadParams(Activity activity, String path, ImageView imageView) {
        this.activityRef = new WeakReference<>(activity);
        this.path = path;
        this.imageView = imageView;
    }

    public WeakReference<Activity> getActivityRef() {
        return activityRef;
    }

    public String getPath() {
        return path;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
