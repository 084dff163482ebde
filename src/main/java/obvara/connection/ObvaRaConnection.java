package obvara.connection;

import com.renvivex.obvara.protocol.Message;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

public interface ObvaRaConnection {

    String getHost();
    int getPort();
    boolean isConnected();
    void send(Message message);
    /**
     * Completion is reported through the Netty listener, not returned.
     */
    void sendAsync(Message msg, ChannelFutureListener listener);

    void close();

    void connectTo(String host, int port, boolean reuseAddress, int retryCount);
    ChannelFuture getFuture();
    void connect();

    int nextSequence();

    int getSessionId();
}
