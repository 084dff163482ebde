package obvara.connection;

import com.renvivex.obvara.protocol.Message;

public interface ControlChannel {

    void disconnect();

    void send(Message msg);

    void setPriority(int priority);
}
