package obvara.connection;

import io.netty.channel.ChannelFutureListener;

public interface StreamChannel {

    /**
     * The listener receives the Netty outcome of writing this packet.
     */
    void write(DataPacket p,ChannelFutureListener listener);

    void disconnect();

    boolean isOpen();

    void configure(int port, int type, boolean supportCtcp);

    boolean reconnect();
}
