/*
 * Shows the UI preference screen and keeps the keyboard-size entry enabled only while the selected
 * keyboard is the small keyboard fragment. Both Settings and this fragment listen to preference
 * changes while resumed, and on keyboard changes this fragment re-checks the selection.
 */
package cyrovio.azimuth.ui.pref;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import cyrovio.azimuth.App;
import cyrovio.azimuth.R;

import app.emulation.SubscriptionManager;

public class UiPreferences
        extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_ui, null);

        Class freeKeyboardClass = SubscriptionManager.findHandlerClass(
                "cyrovio.iab.free.ui.emu.SmallKeyboardFragment");
        // Without the free small-keyboard handler, or with debugOverride at Boolean.TRUE, the list
        // switches to the free keyboard entries, with the locked ones marked.
        if (App.debugOverride == Boolean.TRUE || freeKeyboardClass == null) {
            ListPreference listPref = findPreference(getString(R.string.key_keyboard));
            listPref.setEntries(R.array.pref_free_keyboards);
            EmulatorPreferences.markLockedEntries(listPref.getEntries());
        }

        // Called by hand because the listener is registered only in onResume, so the size entry
        // needs its initial state here. The null preferences argument is never read.
        onSharedPreferenceChanged(null, App.getSettings().KEY_KEYBOARD);
    }

    @Override
    public final void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(App.getSettings());
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(App.getSettings());
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // Any key other than the keyboard one is ignored.
        if (key.equals(App.getSettings().KEY_KEYBOARD)) {
            findPreference(getString(R.string.key_keyboard_size)).setEnabled(
                    "cyrovio.iab.free.ui.emu.SmallKeyboardFragment".equals(App.getSettings().selectedKeyboard()));
        }
    }
}
