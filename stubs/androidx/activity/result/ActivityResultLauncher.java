// Stand-in for androidx.activity:activity (Google Maven only): starts the request of a registered contract.
package androidx.activity.result;

/**
 * Only launch(I) here; the library class also has unregister() and getContract().
 */
public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
