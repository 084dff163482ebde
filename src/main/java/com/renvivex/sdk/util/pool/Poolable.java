/*
 * Objects that a Pool reuses, each offering clear to reset itself.
 */
package com.renvivex.sdk.util.pool;

public interface Poolable {
    void clear();
}
