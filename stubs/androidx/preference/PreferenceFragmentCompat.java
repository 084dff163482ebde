// Stand-in for androidx.preference:preference (Google Maven only): a fragment listing the settings parsed from a preference XML resource.
package androidx.preference;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

public abstract class PreferenceFragmentCompat extends Fragment {
    private final ArrayList<Preference> preferences = new ArrayList<>();

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreatePreferences(savedInstanceState, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getContext());
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (Preference preference : preferences) {
            list.addView(preference.createView());
        }
        scroll.addView(list);
        return scroll;
    }

    /**
     * A rootKey that matches no PreferenceScreen leaves the list empty here; the library throws
     * IllegalArgumentException. A nested PreferenceScreen is skipped and its children are listed
     * inline, where the library shows it as one row that opens a sub-screen.
     */
    public void setPreferencesFromResource(int preferencesResId, String rootKey) {
        Context context = requireContext();
        preferences.clear();
        try (XmlResourceParser parser = context.getResources().getXml(preferencesResId)) {
            boolean inRoot = rootKey == null;
            int rootDepth = 0;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.END_TAG && inRoot && parser.getDepth() == rootDepth) {
                    inRoot = false;
                }
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName().substring(parser.getName().lastIndexOf('.') + 1);
                if (name.equals("PreferenceScreen")) {
                    CharSequence key = Preference.attr(context, parser, "key");
                    if (!inRoot && key != null && rootKey.equals(key.toString())) {
                        inRoot = true;
                        rootDepth = parser.getDepth();
                    }
                    continue;
                }
                if (!inRoot) {
                    continue;
                }
                // A CheckBoxPreference is shown with a switch here, and unknown tags become plain
                // rows instead of instances of their own class.
                Preference preference = name.startsWith("Switch") || name.equals("CheckBoxPreference") ? new SwitchPreference(context)
                        : name.equals("EditTextPreference") ? new EditTextPreference(context)
                        : name.equals("ListPreference") ? new ListPreference(context) : new Preference(context);
                preference.inflate(parser, name.equals("PreferenceCategory"));
                preferences.add(preference);
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Cannot read preferences " + preferencesResId, e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Preference> T findPreference(CharSequence key) {
        for (Preference preference : preferences) {
            if (key.toString().equals(preference.getKey())) {
                return (T) preference;
            }
        }
        return null;
    }
}
