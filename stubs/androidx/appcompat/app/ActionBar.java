// Stand-in for androidx.appcompat:appcompat (Google Maven only): the support action bar, acting on the window's framework action bar.
package androidx.appcompat.app;

/**
 * The library's ActionBar is abstract; this stub only forwards to the framework bar.
 */
public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }
}
