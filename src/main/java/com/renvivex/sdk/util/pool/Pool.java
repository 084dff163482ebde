/*
 * Hands out Poolable objects with acquire and takes them back with recycle.
 */
package com.renvivex.sdk.util.pool;

public interface Pool<T extends Poolable> {
    T acquire();

    void recycle(T obj);
}
