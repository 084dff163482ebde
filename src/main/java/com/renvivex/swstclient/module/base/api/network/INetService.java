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
     * The per-call timeout here is a long, while setTimeout takes an int. endPoint is an untyped
     * Object.
     */
    SessionHandler send(String message, int type, Object endPoint, long timeout);

    void setTimeout(int timeout);

    ObvaRaConnection getHeartbeat();

    CtcpChannel getSession();

    ControlChannel getUdpService();
    StreamChannel getClient();
    StreamChannel getSocketChannel();
    DeviceCallback getPayloadPool();
}
