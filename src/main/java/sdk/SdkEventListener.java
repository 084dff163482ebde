/*
 * Declares register, unregister, a registration check and change notification for arbitrary
 * objects.
 */
package sdk;

public interface SdkEventListener {
    void register(Object obj);

    boolean isRegistered(Object obj);

    void unregister(Object obj);

    void notifyChanged(Object obj);
}
