/*
 * Leanback version of the emulated-system screen. It loads the same preference XML, draws it in
 * the TV settings theme, shifts it right, and registers Settings as a change listener only while
 * resumed.
 */
package cyrovio.azimuth.ui.pref;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.preference.LeanbackPreferenceFragmentCompat;

import cyrovio.azimuth.App;
import cyrovio.azimuth.R;

public class TvEmulatedSystemPreferences
        extends LeanbackPreferenceFragmentCompat {

    public ContextThemeWrapper themedContext = null;

    @Override
    @Nullable
    public final Context getContext() {
        // Built once and cached. It stays null until the fragment is attached, so callers before
        // attachment get null.
        if (themedContext == null && getActivity() != null) {
            themedContext = new ContextThemeWrapper(super.getContext(), R.style.TvSettingsTheme);
        }
        return themedContext;
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Left padding of 400 density-independent units, e.g. 800 px at density 2.0. This call
        // sets all four sides, so the other paddings become zero.
        view.setPadding((int) (400f * App.getInstance().density), 0, 0, 0);
        return view;
    }

    @Override
    public final void onPause() {
        // Unregistering here pairs with the registration in onResume.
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
