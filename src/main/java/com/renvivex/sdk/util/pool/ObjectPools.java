/*
 * Factory for pools. create gives a BoundedPool holding up to 64 idle objects, and
 * createWithCapacity sets the limit.
 */
package com.renvivex.sdk.util.pool;

public class ObjectPools {
    private ObjectPools() {

    }

    public static <T extends Poolable> Pool<T> create() {
        return new BoundedPool<>();
    }

    public static <T extends Poolable> Pool<T> createWithCapacity(int capacity) {
        return new BoundedPool<>(capacity);
    }
}
