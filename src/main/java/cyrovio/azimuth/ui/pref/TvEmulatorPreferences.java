/*
 * Leanback version of the emulator preference screen, with TV theming, left padding and the same
 * resume-time Settings listener. When the free TV keyboard handler class cannot be found, or
 * debugOverride is Boolean.TRUE, the keyboard list gets the free-keyboard entries, and the
 * '%'-marked ones are shown as locked. Only the system sub-screen link is wired here.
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
import androidx.preference.ListPreference;

import cyrovio.azimuth.App;
import cyrovio.azimuth.R;

import app.emulation.SubscriptionManager;

public class TvEmulatorPreferences
        extends LeanbackPreferenceFragmentCompat {

    public ContextThemeWrapper themedContext = null;

    @Override
    @Nullable
    public final Context getContext() {
        // Cached after first use; null until an activity is attached.
        if (themedContext == null && getActivity() != null) {
            themedContext = new ContextThemeWrapper(super.getContext(), R.style.TvSettingsTheme);
        }
        return themedContext;
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Same 400-unit left padding as the other TV screens, scaled by screen density.
        view.setPadding((int) (400f * App.getInstance().density), 0, 0, 0);
        return view;
    }

    @Override
    public final void onPause() {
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
        setPreferencesFromResource(R.xml.tv_pref_emulator, null);
        Class freeTvKeyboardClass = SubscriptionManager.findHandlerClass(
                "cyrovio.iab.free.ui.emu.TvKeyboardFragment");
        // If the handler class is present and debugOverride is not Boolean.TRUE, the entries from
        // tv_pref_emulator stay as loaded.
        if (App.debugOverride == Boolean.TRUE || freeTvKeyboardClass == null) {
            ListPreference listPref = findPreference(getString(R.string.key_keyboard));
            listPref.setEntries(R.array.pref_free_tv_keyboards);
            // Marking runs after setEntries, so it rewrites the freshly loaded free entries.
            EmulatorPreferences.markLockedEntries(listPref.getEntries());
        }
        findPreference(getString(R.string.key_system_preferences))
                .setOnPreferenceClickListener(App.getSettings());
    }
}
