/*
 * Keeps up to a fixed number of idle Poolable objects for reuse in a concurrent queue.
 */
package com.renvivex.sdk.util.pool;

import java.util.concurrent.ConcurrentLinkedQueue;

public class BoundedPool<T extends Poolable> implements Pool<T> {
    private static final int DEFAULT_CAPACITY = 64;

    private final int capacity;
    private ConcurrentLinkedQueue<T> queue;

    BoundedPool() {
        this(DEFAULT_CAPACITY);
    }

    @Override
    public T acquire() {
        // Returns null when the pool is empty, and callers then create a new object.
        return queue.poll();
    }

    @Override
    public synchronized void recycle(T obj) {
        if (obj == null) {
            return;
        }

        // Null, duplicate and over-capacity objects are dropped. Only accepted objects are cleared
        // before storing.
        if (queue.size() < capacity && !queue.contains(obj)) {
            obj.clear();
            queue.add(obj);
        }
    }

    BoundedPool(int maxSize) {
        capacity = maxSize;
        queue = new ConcurrentLinkedQueue<>();
    }
}
