/*
 * A single-method callback, so a lambda can implement it.
 */
package appcore;

/**
 * Told when the user confirms leaving a screen from one of the app's dialogs.
 */
public interface ExitCallback {
    void onExit();
}
