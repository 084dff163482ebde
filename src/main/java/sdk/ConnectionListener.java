/*
 * Told when a connection is made and when it is lost.
 */
package sdk;

public interface ConnectionListener {
    void onConnected();

    void onDisconnected();
}
