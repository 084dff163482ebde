// Stand-in for androidx.preference:preference (Google Maven only): a text setting edited in a dialog, kept as a string.
package androidx.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.widget.EditText;

public class EditTextPreference extends Preference {
    private String text;

    EditTextPreference(Context context) {
        super(context);
    }

    @Override
    void inflate(XmlResourceParser parser, boolean isCategory) {
        super.inflate(parser, isCategory);
        text = store.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    /**
     * Shows a plain framework AlertDialog directly; the library opens its dialog as a fragment
     * through PreferenceFragmentCompat.
     */
    @Override
    void onClick() {
        EditText input = new EditText(context);
        input.setId(android.R.id.edit);
        input.setText(text);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String value = input.getText().toString();
                    if (callChangeListener(value)) {
                        text = value;
                        store.edit().putString(key, value).apply();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public String getText() {
        return text;
    }
}
