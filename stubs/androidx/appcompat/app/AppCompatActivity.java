// Stand-in for androidx.appcompat:appcompat (Google Maven only): a FragmentActivity whose action bar is the framework's.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    /**
     * Wraps getActionBar(), whereas the library takes its bar from the appcompat delegate.
     */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
