// Stand-in for androidx.preference:preference (Google Maven only): an on/off setting with a switch, kept as a boolean.
package androidx.preference;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.Switch;

public class SwitchPreference extends Preference {
    private boolean checked;
    private Switch widget;

    SwitchPreference(Context context) {
        super(context);
    }

    @Override
    void inflate(XmlResourceParser parser, boolean isCategory) {
        super.inflate(parser, isCategory);
        checked = store.getBoolean(key, defaultValue != null && Boolean.parseBoolean(defaultValue.toString()));
    }

    @Override
    View createWidget() {
        widget = new Switch(context);
        widget.setChecked(checked);
        widget.setClickable(false);
        widget.setFocusable(false);
        return widget;
    }

    @Override
    void onClick() {
        boolean value = !checked;
        if (callChangeListener(value)) {
            setChecked(value);
        }
    }

    /**
     * Always writes to the store, even when the value is unchanged; the library skips the write
     * once a value has been set and stays the same.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        store.edit().putBoolean(key, checked).apply();
        if (widget != null) {
            widget.setChecked(checked);
        }
    }
}
