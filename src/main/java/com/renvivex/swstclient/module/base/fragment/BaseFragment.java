package com.renvivex.swstclient.module.base.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.component.LifecycleObserver;
import com.renvivex.swstclient.module.base.component.action.Action;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * Subscribes to its EventBus actions from onCreate (so events reach it before its view exists)
 * until onDestroy. Subclasses add their subscriptions to disposables (also known as
 * compositeDisposable and disposableHolder).
 */
public abstract class BaseFragment extends Fragment implements LifecycleObserver {
    protected final String logTag = getClass().getSimpleName();
    protected final String TAG = logTag;
    protected final String tag = logTag;
    protected final CompositeDisposable disposables = new CompositeDisposable();
    protected final CompositeDisposable compositeDisposable = disposables;
    protected final CompositeDisposable disposableHolder = disposables;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerObserver();
    }

    @Override
    public void onDestroy() {
        removeObserver();
        super.onDestroy();
    }

    @Override
    public void registerObserver() {
    }

    @Override
    public void removeObserver() {
        disposables.clear();
    }

    protected <T extends Action> Observable<T> observeAction(Class<T> tClass, String... actions) {
        return EventBus.observable(tClass, actions);
    }

    protected <E extends Action> Consumer<E> wrapConsumer(Consumer action) {
        return EventBus.wrapConsumer(action);
    }
}
