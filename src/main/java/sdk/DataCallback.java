/*
 * Hands one value of type T to the caller's onCall.
 */
package sdk;

public interface DataCallback<T> {
    void onCall(T data);
}
