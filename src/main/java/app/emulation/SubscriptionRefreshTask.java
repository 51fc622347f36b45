/*
 * Asks the given fragment and then the given activity to refresh their subscription-dependent
 * state, each only if it implements SubscriptionObserver. Either may be null, since instanceof is
 * false for null.
 */
package app.emulation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cyrovio.azimuth.App;
import app.subscription.SubscriptionObserver;

public final class SubscriptionRefreshTask implements Runnable{

    public final Fragment fragment;
    public final FragmentActivity activity;

    public SubscriptionRefreshTask(Fragment fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void run() {
        Fragment fragment = this.fragment;
        FragmentActivity activity = this.activity;
        Boolean debug = App.debugOverride;

        if (fragment instanceof SubscriptionObserver)
            ((SubscriptionObserver)fragment).refreshPerSubscriptionStatus();

        // The activity is refreshed after the fragment; when both are observers, both are called.
        if (activity instanceof SubscriptionObserver)
            ((SubscriptionObserver)activity).refreshPerSubscriptionStatus();
    }
}
