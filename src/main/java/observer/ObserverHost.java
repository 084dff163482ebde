/*
 * Only onCancelRequest must be written; onCloseRequest does nothing unless an implementer
 * overrides it.
 */
package observer;

/**
 * A screen that the connect-mode manager holds as its current mode; it is told when the receiver
 * cancels or closes that mode.
 */
public interface ObserverHost {
    void onCancelRequest();

    default void onCloseRequest() {
    }
}
