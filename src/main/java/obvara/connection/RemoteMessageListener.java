/*
 * Receives each DataPacket from the remote side, one call per packet.
 */
package obvara.connection;

public interface RemoteMessageListener {

    void onReceive(DataPacket packet);
}
