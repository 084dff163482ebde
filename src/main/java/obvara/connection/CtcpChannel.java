package obvara.connection;

import com.renvivex.obvara.protocol.ctcp.CtcpPackage;

import io.netty.channel.ChannelFutureListener;

public interface CtcpChannel {

    void setSize(int width, int height);

    /**
     * The listener receives the Netty outcome of sending this package.
     */
    void sendPackage(CtcpPackage info, ChannelFutureListener listener);

    void disconnect();

    void configure(int mode, int w, int h, int v);

    boolean isEnabled();

    boolean isReady();
}
