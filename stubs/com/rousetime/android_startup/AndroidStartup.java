// Stand-in for android-startup's AndroidStartup: a Startup with no dependencies, run on the main thread, by default.
package com.rousetime.android_startup;

import java.util.List;

public abstract class AndroidStartup<T> implements Startup<T> {
    @Override
    public List<Class<? extends Startup<?>>> dependencies() {
        return null;
    }

    @Override
    public boolean callCreateOnMainThread() {
        return true;
    }

    @Override
    public boolean waitOnMainThread() {
        return false;
    }
}
