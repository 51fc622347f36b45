/*
 * Runnable with two jobs chosen by kind. Kind 0 logs the default broadcast channel id. Any other
 * value checks whether the active activity is showing the about page and, if so, posts a kind-1
 * ScreenRefreshTask to that activity's UI thread.
 */
package app.emulation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cyrovio.azimuth.App;
import cyrovio.azimuth.BroadcastListener;
import cyrovio.azimuth.ui.pref.AboutPreferences;

public final class StartupTask implements Runnable {

    public final int kind;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                long id = BroadcastListener.getDefaultChannelId();
                BroadcastListener.log.i("Default channel id: " + id);
                return;
            }
            default: {
                FragmentActivity activity = App.getInstance().getActiveActivity();
                // A null fragment fails the instanceof test below, so only the activity needs an
                // explicit null check.
                Fragment current = App.getCurrentFragment(activity);

                // Only when the about page is showing
                if (activity != null && current instanceof AboutPreferences) {
                    activity.runOnUiThread(new ScreenRefreshTask(activity, 1));
                }
                return;
            }
        }
    }

    public StartupTask(int kind) { this.kind = kind; }
}
