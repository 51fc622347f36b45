/*
 * Builds the About settings screen: the version, subscription entries, an install identifier that
 * can be copied, and a link to the licence list. onCreateView wraps the standard preference list
 * in a header layout, swapping its static logo for the splash movie view. onPreferenceClick
 * dispatches on which stored preference was clicked, so the fields set in onCreatePreferences must
 * be filled before any click arrives.
 */
package cyrovio.azimuth.ui.pref;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.app.BackgroundManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.alphamovie.lib.AlphaMovieView;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.TelemetryLoggerManager;

import cyrovio.azimuth.App;
import cyrovio.azimuth.R;
import cyrovio.azimuth.ui.SplashScreen;

import app.emulation.StartupTask;
import app.emulation.SubscriptionManager;

import app.launch.UpgradeFlowInvoker;

public class AboutPreferences
        extends PreferenceFragmentCompat
        implements Preference.OnPreferenceClickListener {

    public static final Logger logger = TelemetryLoggerManager.getLogger();

    public Preference subscriptionDescriptionPreference;
    public Preference refreshSubscriptionPreference;
    public Preference purchaseYearlyPreference;
    public Preference fiidPreference;

    /**
     * Cached result of getContext; it stays null until the fragment first asks for it while
     * attached to an activity.
     */
    public Context themedContext = null;

    @Override
    @Nullable
    public final Context getContext() {
        // The context is built once and reused. On TV it is wrapped in the TV settings theme so
        // inflated preferences take that style; otherwise the plain fragment context is stored.
        // Before attachment this returns null.
        if (themedContext == null && getActivity() != null) {
            themedContext = App.getInstance().isTelevision
                    ? new ContextThemeWrapper(super.getContext(), R.style.TvSettingsTheme)
                    : super.getContext();
        }
        return themedContext;
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        logger.d("Creating preferences of " + this);

        // rootKey is ignored; the whole pref_about hierarchy is always loaded.
        setPreferencesFromResource(R.xml.pref_about, null);

        Preference versionPreference = findPreference(getString(R.string.key_about_version));
        versionPreference.setTitle(getString(R.string.label_about_version, "1.11"));

        Preference subscriptionStatusPref = findPreference(getString(R.string.key_about_subscription_status));
        subscriptionDescriptionPreference = findPreference(getString(R.string.key_about_subscription_description));
        refreshSubscriptionPreference = findPreference(getString(R.string.key_about_subscription_purchase_1));
        purchaseYearlyPreference = findPreference(getString(R.string.key_about_subscription_purchase_2));
        // This fragment also handles clicks on the identifier and licence entries, and
        // onPreferenceClick tells them all apart.
        refreshSubscriptionPreference.setOnPreferenceClickListener(this);
        purchaseYearlyPreference.setOnPreferenceClickListener(this);
        subscriptionDescriptionPreference.setOnPreferenceClickListener(this);
        if (App.isIabBuild) {
            // reading the instance initialises the SubscriptionManager class
            SubscriptionManager manager = SubscriptionManager.instance;
        }
        // In this method the status always reads "not applicable" and the description stays
        // hidden, whatever the build type.
        subscriptionStatusPref.setSummary(R.string.label_not_applicable);
        subscriptionDescriptionPreference.setVisible(false);

        fiidPreference = findPreference(getString(R.string.key_about_fiid));
        String fiid = TelemetryLoggerManager.getInstance().getFiid();
        // Without an identifier the entry is hidden and gets no click listener, so the copy branch
        // in onPreferenceClick only runs when an identifier existed at creation.
        if (fiid != null) {
            fiidPreference.setTitle(getString(R.string.label_about_fiid, fiid));
            fiidPreference.setOnPreferenceClickListener(this);
        } else {
            fiidPreference.setVisible(false);
        }

        findPreference(getString(R.string.key_about_foss)).setOnPreferenceClickListener(this);
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        logger.d("Creating About fragment views of " + this);

        // Clears any background image the activity's leanback BackgroundManager was showing.
        final BackgroundManager bgManager = BackgroundManager.getInstance(getActivity());
        bgManager.setDrawable(null);

        // The standard preference view is built first and later added as a child of the About
        // layout, which is what this method returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        LayoutInflater layoutInflater = LayoutInflater.from(view.getContext());

        ViewGroup prefs = (ViewGroup) layoutInflater.inflate(R.layout.fragment_about, container, false);
        if (App.getInstance().isTelevision) {
            // Left padding of 400 density-independent units, e.g. 800 px at density 2.0.
            prefs.setPadding((int) (400f * App.getInstance().density), 0, 0, 0);
        }

        // The splash layout is inflated only to take its movie view. That view must be removed
        // from its parent before it can be added to layoutLogo, because Android rejects a view
        // that already has a parent.
        ViewGroup splash = (ViewGroup) layoutInflater.inflate(R.layout.layout_splash, container, false);
        View logoHead = prefs.findViewById(R.id.layoutLogoHeader);
        logoHead.setPadding(logoHead.getPaddingLeft(), 0, logoHead.getPaddingRight(), logoHead.getPaddingBottom());
        prefs.findViewById(R.id.textLogo).setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        AlphaMovieView alphaMovieView = splash.findViewById(R.id.viewSplash);
        splash.removeView(alphaMovieView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        alphaMovieView.setLayoutParams(layoutParams);

        prefs.findViewById(R.id.imageLogo).setVisibility(View.GONE);
        ViewGroup logoLayout = prefs.findViewById(R.id.layoutLogo);
        logoLayout.addView(alphaMovieView);

        prefs.addView(view);

        // The logo stays on its last frame: nothing follows the end of the movie.
        SplashScreen.startLogo(alphaMovieView, () -> { });

        return prefs;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // One entry serves two roles. If its title is the refresh label, it triggers a
        // subscription refresh; otherwise it starts the monthly purchase flow.
        if (preference == refreshSubscriptionPreference) {
            if (preference.getTitle().equals(getString(R.string.label_about_refresh_subscription))) {
                StartupTask subscriptionUpdateTask = new StartupTask(1);
                SubscriptionManager manager = SubscriptionManager.instance;
                // SubscriptionManager is initialised and the runnable registered while the class
                // lock is held, so other code locking on the same class sees both steps together.
                synchronized (SubscriptionManager.class) {
                    SubscriptionManager.initialize();
                    SubscriptionManager.handlerFactory.getWithArg(
                            "runAfterUpdate", Boolean.FALSE, Runnable.class, subscriptionUpdateTask);
                }
                Toast.makeText(getContext(),
                        R.string.label_updating_subscription_status, Toast.LENGTH_LONG).show();
            } else {
                SubscriptionManager.handlerFactory.invokeWith(
                        new UpgradeFlowInvoker(getActivity(), "azimuth_plus_monthly",
                                getString(R.string.feature_premium_features)),
                        Boolean.FALSE);
            }
            return true;

        } else if (preference == purchaseYearlyPreference ||
                preference == subscriptionDescriptionPreference) {
            // The yearly entry and the description entry both start the yearly purchase flow.
            SubscriptionManager.handlerFactory.invokeWith(
                    new UpgradeFlowInvoker(getActivity(), "azimuth_plus_yearly",
                            getString(R.string.feature_premium_features)),
                    Boolean.FALSE);
            return true;

        } else if (preference == fiidPreference) {
            ClipboardManager clipboard = (ClipboardManager)
                    requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("AIID",
                    TelemetryLoggerManager.getInstance().getFiid());
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getContext(),
                    R.string.label_copied_to_clipboard, Toast.LENGTH_SHORT).show();
            return true;

        } else if (App.getSettings().KEY_FOSS_PREFERENCES.equals(preference.getKey())) {
            startActivity(new Intent(getContext(), AboutLibrariesActivity.class));
            return true;
        }
        // Returning false for any other entry leaves the click to the default preference handling.
        return false;
    }
}
