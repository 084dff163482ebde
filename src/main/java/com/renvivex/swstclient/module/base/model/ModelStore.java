package com.renvivex.swstclient.module.base.model;

import android.os.SystemClock;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide values handed between screens, and start times of timed statistics.
 */
public class ModelStore {
    private static final ModelStore INSTANCE = new ModelStore();

    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<>();

    public static ModelStore getInstance() {
        return INSTANCE;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public Object remove(String key) {
        return values.remove(key);
    }

    /**
     * Stores now (elapsed realtime) as the start of the timed event named key.
     */
    public void record(String key) {
        values.put(key, SystemClock.elapsedRealtime());
    }
}
