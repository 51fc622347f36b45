/*
 * Shows the main emulator preference screen and routes clicks on its system and UI sub-screen
 * entries to the Settings object. It also provides the helper other screens use to mark list
 * entries as locked.
 */
package cyrovio.azimuth.ui.pref;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;

import androidx.preference.PreferenceFragmentCompat;

import cyrovio.azimuth.App;
import cyrovio.azimuth.R;

public class EmulatorPreferences
        extends PreferenceFragmentCompat {

    /**
     * Rewrites the given array in place. Every entry starting with '%' loses that sign, is wrapped
     * in the label_locked string and is styled as locked; for example, "%Foo" becomes that label
     * formatted with "Foo". Entries without '%' are left as they are, and an empty entry makes
     * charAt(0) throw.
     */
    public static void markLockedEntries(CharSequence[] entries) {
        Context contextRef = App.getInstance();

        for (int i = 0; i < entries.length; i++) {
            if (entries[i].charAt(0) == '%') {
                // mark entry as "locked"
                CharSequence originalText = entries[i].subSequence(1, entries[i].length());
                SpannableString stylizedText = new SpannableString(
                        contextRef.getString(R.string.label_locked, originalText));
                stylizedText.setSpan(
                        new TextAppearanceSpan(contextRef, R.style.LockedItemTextStyle),
                        0, stylizedText.length(), 0);
                entries[i] = stylizedText;
            }
        }
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_emulator, null);
        findPreference(getString(R.string.key_system_preferences))
                .setOnPreferenceClickListener(App.getSettings());
        findPreference(getString(R.string.key_ui_preferences))
                .setOnPreferenceClickListener(App.getSettings());
    }

    @Override
    public final void onPause() {
        // Settings listens for preference changes only between onResume and onPause.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(App.getSettings());
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(App.getSettings());
    }
}
