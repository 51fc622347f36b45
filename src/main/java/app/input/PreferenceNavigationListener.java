/*
 * On a long click, navigates from the given emulator fragment's display view to the emulated
 * system preferences and reports the click as consumed.
 */
package app.input;

import android.view.View;

import androidx.navigation.Navigation;

import cyrovio.azimuth.R;
import cyrovio.azimuth.ui.emu.HhEmulatorFragment;

/**
 * Handles navigation to settings menu.
 */
public final class PreferenceNavigationListener implements View.OnLongClickListener {
    public final HhEmulatorFragment fragment;

    public PreferenceNavigationListener(HhEmulatorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        Navigation.findNavController(fragment.display).navigate(R.id.action_to_emulatedSystemPreferences);
        return true;
    }
}
