// Stand-in for androidx.appcompat:appcompat (Google Maven only): the theme wrapper that Glide builds to load themed drawables.
package androidx.appcompat.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }
}
