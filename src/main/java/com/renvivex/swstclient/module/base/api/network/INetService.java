/*
 * Network service interface. send starts a download session and returns a SessionHandler, while
 * the getters hand out the connection, CTCP channel, stream channels and callback objects.
 */
package com.renvivex.swstclient.module.base.api.network;

import com.renvivex.swstclient.module.base.serviceloader.IServiceInterface;

import obvara.connection.ControlChannel;
import obvara.connection.CtcpChannel;
import obvara.connection.DeviceCallback;
import obvara.connection.ObvaRaConnection;
import obvara.connection.SessionHandler;
import obvara.connection.StreamChannel;

/**
 * 网络连接管理类服务<br/>
 */
public interface INetService extends IServiceInterface {
    /**
     * A download of total bytes from host:port into target (a Uri or a file path).
     */
    SessionHandler send(String host, int port, Object target, long total);

    void setTimeout(int timeout);

    ObvaRaConnection getControlConnection();

    CtcpChannel getCtcpChannel();

    ControlChannel getUdpService();
    StreamChannel getVideoChannel();
    StreamChannel getAudioChannel();
    /**
     * Return types here do not follow the method names: getUdpService gives a ControlChannel and
     * getDesktopChannel a DeviceCallback.
     */
    DeviceCallback getDesktopChannel();
}
