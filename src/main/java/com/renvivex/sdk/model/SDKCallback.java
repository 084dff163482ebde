/*
 * Groups callback interfaces; its one callback reports whether system init succeeded.
 */
package com.renvivex.sdk.model;

public class SDKCallback {
    public interface OnInitSystemFinished {
        void onInitSystemFinished(boolean success);
    }
}
