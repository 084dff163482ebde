// Stand-in for android-startup's Startup (com.rousetime.android_startup), a task StartupManager runs.
package com.rousetime.android_startup;

import android.content.Context;

import java.util.List;

public interface Startup<T> {
    T create(Context context);

    List<Class<? extends Startup<?>>> dependencies();

    boolean callCreateOnMainThread();

    boolean waitOnMainThread();
}
