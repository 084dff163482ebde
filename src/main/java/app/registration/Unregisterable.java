package app.registration;

/**
 * Represents a registration that can be unregistered when no longer needed
 */
public interface Unregisterable {
    /**
     * Cancels this registration.
     */
    void unregister();
}
