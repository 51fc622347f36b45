/*
 * Shows the emulated-system preference screen and keeps the shared Settings object listening to
 * preference changes only while the fragment is resumed.
 */
package cyrovio.azimuth.ui.pref;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import cyrovio.azimuth.App;
import cyrovio.azimuth.R;

public class EmulatedSystemPreferences
        extends PreferenceFragmentCompat {

    @Override
    public final void onPause() {
        // Unregistering before super.onPause mirrors the registration after super.onResume, so the
        // listener is not left attached across a pause.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(App.getSettings());
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(App.getSettings());
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_emulated_system, null);
    }

}
