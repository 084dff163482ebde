/*
 * Receives an SDKResponse through a single method, so a lambda can stand in for it.
 */
package com.renvivex.sdk.internal.model;

public interface ResponseCallback {
    void onCall(SDKResponse response);
}
