/*
 * Tracks live activities by registering itself as the Application's lifecycle callbacks. Each
 * creation appends to one list and each destruction removes from it, so index 0 is the oldest
 * living activity. register must run before the first activity is created, or earlier ones are
 * never recorded. The list is the only shared state and is touched only by these callbacks and
 * clearActivitiesButRoot.
 */
package com.renvivex.swstclient;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities in the order they were created.
 */
public final class ActivityLifeUtil implements Application.ActivityLifecycleCallbacks {
    public static final ActivityLifeUtil INSTANCE = new ActivityLifeUtil();

    private final List<Activity> activities = new ArrayList<>();

    private ActivityLifeUtil() {
    }

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Finishes every activity but the root one, which stays to handle what comes next.
     */
    public void clearActivitiesButRoot() {
        // The loop walks from the newest down to index 1, so index 0 is never finished, and with
        // zero or one activity it does nothing. finish only schedules destruction, so the list
        // does not change during the loop; the entries leave later through onActivityDestroyed.
        for (int i = activities.size() - 1; i > 0; i--) {
            activities.get(i).finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
