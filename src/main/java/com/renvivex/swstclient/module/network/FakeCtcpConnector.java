/*
 * A CtcpChannel that never reports ready or enabled and drops every package and size change, only
 * logging configure and disconnect; because isReady() is false, CtcpSendThrottle.send() returns
 * before building any package when this channel is in use.
 */
package com.renvivex.swstclient.module.network;

import com.renvivex.obvara.protocol.ctcp.CtcpPackage;

import com.renvivex.log.loglib.Logger;

import obvara.connection.CtcpChannel;

import io.netty.channel.ChannelFutureListener;

class FakeCtcpConnector implements CtcpChannel {

    private static final String TAG = "FakeCtcpConnector";

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void sendPackage(CtcpPackage pn, ChannelFutureListener callback) {

    }

    @Override
    public void setSize(int width, int height) {

    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void configure(int ip, int port, int key, int score) {
        // Only the ip argument is logged; port, key and score are ignored.
        Logger.info(TAG, "connectToServer: " + ip);
    }

    @Override
    public void disconnect() {
        Logger.info(TAG, "disconnect:");
    }
}
