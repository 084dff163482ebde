/*
 * Declares no methods; it serves only as a type that classes implement.
 */
package callback;

public interface RemoteListener {
}
