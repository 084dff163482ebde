/*
 * Two-step contract: registerObserver sets up subscriptions and removeObserver tears them down.
 */
package com.renvivex.swstclient.module.base.component;

public interface LifecycleObserver {

    void registerObserver();

    void removeObserver();
}
