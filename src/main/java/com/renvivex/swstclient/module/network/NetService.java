/*
 * Gathers the client's receiver links in one object that ARouter hands out under the route path.
 * Each link is created once with the service, and every getter always returns that same instance.
 * Only the UDP channel depends on another link: it reads the control connection's host and port.
 */
package com.renvivex.swstclient.module.network;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvivex.swstclient.module.base.api.network.INetService;

import obvara.connection.ControlChannel;
import obvara.connection.CtcpChannel;
import obvara.connection.DeviceCallback;
import obvara.connection.ObvaRaConnection;
import obvara.connection.SessionHandler;
import obvara.connection.StreamChannel;

/**
 * The receiver links: the control connection, its UDP side, the video and audio streams, the CTCP
 * feedback channel, the remote-desktop stream and file downloads.
 */
@Route(path = "/network/netService")
public class NetService implements INetService {

    private final ControlConnection connection = new ControlConnection();
    /**
     * Given the control connection so its datagrams go to the same host and port.
     */
    private final ControlChannel udpChannel = new UdpControlChannel(connection);
    private final CtcpChannel ctcpChannel = new FakeCtcpConnector();
    private final StreamChannel videoChannel = new VideoConnector();
    private final StreamChannel audioChannel = new VideoConnector();
    private final DeviceCallback desktopChannel = new RemoteDesktopConnector();

    /**
     * A download of total bytes from host:port into target (a Uri or a file path).
     */
    @Override
    public SessionHandler send(String host, int port, Object target, long total) {
        // Each call builds a new FileClient; nothing here keeps or closes it.
        return new FileClient(host, port, target, total);
    }

    @Override
    public void setTimeout(int timeout) {
        // In milliseconds, for the control connection; it takes effect from that connection's next
        // connect.
        connection.setConnectTimeout(timeout);
    }

    @Override
    public ObvaRaConnection getControlConnection() {
        return connection;
    }

    @Override
    public CtcpChannel getCtcpChannel() {
        return ctcpChannel;
    }

    @Override
    public ControlChannel getUdpService() {
        return udpChannel;
    }

    @Override
    public StreamChannel getVideoChannel() {
        return videoChannel;
    }

    @Override
    public StreamChannel getAudioChannel() {
        return audioChannel;
    }

    @Override
    public DeviceCallback getDesktopChannel() {
        return desktopChannel;
    }

    /**
     * Nothing to set up; every link is built with the fields.
     */
    @Override
    public void init(Context context) {
    }
}
