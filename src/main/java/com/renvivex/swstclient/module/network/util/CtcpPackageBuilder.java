/*
 * Static factory that passes its arguments unchanged, in the same order, to the CtcpPackage
 * constructor; it cannot be instantiated.
 */
package com.renvivex.swstclient.module.network.util;

import com.renvivex.obvara.protocol.ctcp.CtcpPackage;

public class CtcpPackageBuilder {

    private CtcpPackageBuilder() {
    }

    public static CtcpPackage build(int lastPackageIndex, int lastPackageSize, int timestamp, long sentBytes) {
        return new CtcpPackage(lastPackageIndex, lastPackageSize, timestamp, sentBytes);
    }
}
