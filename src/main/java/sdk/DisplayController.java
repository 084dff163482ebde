/*
 * Declares enabling, disabling and setting an integer level for a display, with no getter.
 */
package sdk;

public interface DisplayController {
    void enable();

    void disable();

    void setLevel(int level);
}
