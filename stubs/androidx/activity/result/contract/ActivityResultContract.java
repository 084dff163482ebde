// Stand-in for androidx.activity:activity (Google Maven only): turns an input into a request Intent and its result into a value.
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

public abstract class ActivityResultContract<I, O> {
    public abstract Intent createIntent(Context context, I input);

    public abstract O parseResult(int resultCode, Intent intent);

    /**
     * Here the result is returned bare and null means none; the library wraps it in a
     * SynchronousResult.
     */
    public O getSynchronousResult(Context context, I input) {
        return null;
    }
}
