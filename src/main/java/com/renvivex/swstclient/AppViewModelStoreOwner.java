/*
 * Returns the same ViewModelStore, made at construction, so view models kept in it last as long as
 * this owner object does.
 */
package com.renvivex.swstclient;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * Holds view models that live as long as the app process.
 */
class AppViewModelStoreOwner implements ViewModelStoreOwner {
    private final ViewModelStore store = new ViewModelStore();

    @Override
    public ViewModelStore getViewModelStore() {
        return store;
    }
}
