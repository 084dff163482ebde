// Stand-in for androidx.preference:preference (Google Maven only): one setting row, read from a preference XML and kept in the default SharedPreferences.
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Preference {
    public interface OnPreferenceChangeListener {
        boolean onPreferenceChange(Preference preference, Object newValue);
    }

    final Context context;
    final SharedPreferences store;
    String key;
    CharSequence defaultValue;
    CharSequence title;
    private CharSequence summary;
    private boolean category;
    private TextView summaryView;
    private OnPreferenceChangeListener listener;

    Preference(Context context) {
        this.context = context;
        store = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Matches the attribute by local name alone, whatever its namespace. A resource reference is
     * resolved to its text with coerceToString, so every value, a default included, arrives as a
     * CharSequence rather than as a typed value.
     */
    static CharSequence attr(Context context, XmlResourceParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (name.equals(parser.getAttributeName(i))) {
                int res = parser.getAttributeResourceValue(i, 0);
                if (res == 0) {
                    return parser.getAttributeValue(i);
                }
                TypedValue value = new TypedValue();
                context.getResources().getValue(res, value, true);
                return value.coerceToString();
            }
        }
        return null;
    }

    static CharSequence[] arrayAttr(Context context, XmlResourceParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (name.equals(parser.getAttributeName(i))) {
                return context.getResources().getTextArray(parser.getAttributeResourceValue(i, 0));
            }
        }
        return new CharSequence[0];
    }

    void inflate(XmlResourceParser parser, boolean isCategory) {
        category = isCategory;
        CharSequence k = attr(context, parser, "key");
        key = k == null ? null : k.toString();
        title = attr(context, parser, "title");
        summary = attr(context, parser, "summary");
        defaultValue = attr(context, parser, "defaultValue");
    }

    View createView() {
        LinearLayout row = new LinearLayout(context);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        texts.addView(titleView);
        summaryView = new TextView(context);
        texts.addView(summaryView);
        setSummary(summary);
        row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        View widget = createWidget();
        if (widget != null) {
            row.addView(widget);
        }
        if (!category) {
            row.setOnClickListener(v -> onClick());
        }
        return row;
    }

    View createWidget() {
        return null;
    }

    /**
     * Empty here, so tapping a plain row does nothing. The library's Preference also calls its
     * click listener and starts its intent or fragment.
     */
    void onClick() {
    }

    boolean callChangeListener(Object newValue) {
        return listener == null || listener.onPreferenceChange(this, newValue);
    }

    public String getKey() {
        return key;
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
        if (summaryView != null) {
            summaryView.setText(summary);
            summaryView.setVisibility(summary == null ? View.GONE : View.VISIBLE);
        }
    }

    public void setOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
        this.listener = listener;
    }
}
