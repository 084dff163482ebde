/*
 * Reports a single yes-or-no outcome; a lambda can implement it.
 */
package callback;

public interface ResponseCallback {
    void onResult(boolean result);
}
