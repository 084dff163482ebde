// Stand-in for androidx.preference:preference (Google Maven only): a setting chosen from a list in a dialog, kept as the entry's value.
package androidx.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.XmlResourceParser;

import java.util.Arrays;

public class ListPreference extends Preference {
    private CharSequence[] entries, entryValues;
    private String value;

    ListPreference(Context context) {
        super(context);
    }

    @Override
    void inflate(XmlResourceParser parser, boolean isCategory) {
        super.inflate(parser, isCategory);
        // A missing entries or entryValues attribute gives an empty array here, so the dialog
        // shows no items; the library throws IllegalStateException when the dialog opens.
        entries = arrayAttr(context, parser, "entries");
        entryValues = arrayAttr(context, parser, "entryValues");
        value = store.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    @Override
    void onClick() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(entries, Arrays.asList(entryValues).indexOf(value), (dialog, which) -> {
                    String chosen = entryValues[which].toString();
                    if (callChangeListener(chosen)) {
                        value = chosen;
                        store.edit().putString(key, chosen).apply();
                    }
                    dialog.dismiss();
                })
                .show();
    }
}
