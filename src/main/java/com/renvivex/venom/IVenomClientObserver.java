/*
 * Callback that Venom invokes from its relay session thread.
 */
package com.renvivex.venom;

/**
 * Told when the relay client's link to the relay server comes up or goes down.
 */
public interface IVenomClientObserver {
    void onConnectStateCallback(boolean connected);
}
