/*
 * Runs on the UI thread. For kind 1, it rebuilds the screen the navigation controller shows by
 * navigating to that same destination while popping the existing entry; other kinds do nothing.
 */
package app.emulation;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import cyrovio.azimuth.R;

/** Screen refresh run on the UI thread: kind 1 shows the current (About) screen again. */
public final class ScreenRefreshTask implements Runnable {

    public final FragmentActivity activity;
    public final int kind;

    public ScreenRefreshTask(FragmentActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
            NavDestination current = navController.getCurrentDestination();
            // Popping up to the current id inclusively drops the old entry, so the back stack does
            // not grow with each refresh; with no current destination nothing happens.
            if (current != null) {
                // Replaces the showing screen with a new one of the same destination.
                navController.navigate(current.getId(), null,
                        new NavOptions.Builder().setPopUpTo(current.getId(), true).build());
            }
        }
    }
}
