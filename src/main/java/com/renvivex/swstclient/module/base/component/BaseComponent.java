/*
 * Base for components that listen to EventBus actions. Subclasses build main-thread streams
 * filtered by action strings through the helper methods and keep their subscriptions in
 * mCompositeDisposable, which removeObserver clears.
 */
package com.renvivex.swstclient.module.base.component;

import com.renvivex.swstclient.module.base.component.action.Action;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public abstract class BaseComponent implements LifecycleObserver {

    /**
     * registerObserver runs here, after mCompositeDisposable is assigned but before any subclass
     * field initializer or constructor body, so an override sees subclass fields still at their
     * default values.
     */
    public BaseComponent() {
        registerObserver();
    }

    protected CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    protected <T extends Action> Flowable<T> createDefaultFlowable(Class<T> tClass, String... actions) {
        return EventBus.flowable(tClass, actions);
    }

    protected <T extends Action> Observable<T> createDefaultObservable(Class<T> tClass, String... actions) {
        return EventBus.observable(tClass, actions);
    }

    protected <E extends Action> Consumer<E> createDefaultParamsConsumer(Consumer action) {
        return EventBus.paramsConsumer(action);
    }

    /**
     * clear disposes every held subscription but leaves the container usable, so later
     * subscriptions can still be added.
     */
    @Override
    public void removeObserver() {
        mCompositeDisposable.clear();
    }


}
