/*
 * Runs the handheld main screen. onCreate wires the toolbar, navigation drawer and NavController
 * to the nav host fragment, hides drawer entries the build or device cannot serve, and stores a
 * VIEW intent's URI in Switches for a later launch. Drawer callbacks pause an EmulatorFragment
 * while the drawer is open and resume it when the drawer closes. Drawer item picks either exit,
 * open the file launcher, or navigate. SubscriptionManager is initialized in onCreate, and its
 * handler is terminated in onDestroy only when the activity is really finishing, so a recreation
 * keeps it.
 */
package cyrovio.azimuth.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.TelemetryLoggerManager;

import java.security.NoSuchProviderException;

import jemu.settings.Settings;
import jemu.ui.Switches;

import cyrovio.azimuth.App;
import cyrovio.azimuth.Emulator;
import cyrovio.azimuth.R;
import cyrovio.azimuth.content.Gallery;
import cyrovio.azimuth.ui.emu.EmulatorFragment;

import app.context.ContextInitializer;

import app.emulation.SubscriptionManager;

import app.input.CpcKeyboardFragment;

import app.launch.EventBus;
import app.launch.FileLauncher;
import app.launch.NavStateListener;

import app.drawer.DrawerController;

public class HandheldActivity extends AppCompatActivity implements
    DrawerLayout.DrawerListener,
    NavigationView.OnNavigationItemSelectedListener {

    public static final Logger logger = TelemetryLoggerManager.getLogger();

    /**
     * Stays null when the FileLauncher constructor throws NoSuchProviderException; the Files entry
     * is hidden then, so the nav_files branch cannot be picked from the menu.
     */
    public FileLauncher fileBrowser = null;

    public DrawerLayout drawerLayout;

    public NavController navController;

    public AppBarConfiguration appBarConfiguration;

    public AppBarLayout appBarLayout;

    @Override
    public final void attachBaseContext(Context base) {

        super.attachBaseContext(base);

        // Runs right after the base context is attached, before onCreate.
        ContextInitializer.initialize(this);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {

        // The guard keeps event.toString() from being built when verbose logging is off.
        if (logger.isEnabled(Logger.Level.VERBOSE))
            logger.v("Intercepted key event: " + event.toString());

        // The comparison is by reference with Boolean.FALSE, so a null override never matches;
        // flipping it to TRUE makes this branch fire once. The key is consumed and never reaches
        // the view hierarchy.
        if (App.debugOverride == Boolean.FALSE && event.getKeyCode() == KeyEvent.KEYCODE_GRAVE) {

            logger.w("DEBUG_SUBSCRIPTION_SIMULATE_UPGRADE for subscription downgrade triggered");

            App.debugOverride = Boolean.TRUE;

            // Holding the class lock, the handler gets terminate, the singleton is cleared, then
            // initialize follows and the UI is refreshed, in that order.
            synchronized (SubscriptionManager.class) {
                final EventBus events = SubscriptionManager.handlerFactory;
                events.getByName("terminate", Boolean.FALSE);
                SubscriptionManager.instance = null;
                events.getByName("initialize", Boolean.FALSE);
                App.getInstance().refreshSubscriptionUi();
            }

            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // An IllegalArgumentException from touch dispatch is logged and the event counted as
        // consumed rather than propagated.
        try {
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
            logger.w(e);
            return true;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        final Intent intent = getIntent();

        logger.i("Handheld activity starting by " + intent);

        // A search intent is only reported; startup carries on.
        if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction()))
            App.reportError(this, new Exception("Search action not supported: " + intent));

        super.onCreate(savedInstanceState);

        SubscriptionManager.initialize();

        {
            // The keyboard class name must be set before updateKeyboard applies it.
            Settings.baseKeyboardClass = CpcKeyboardFragment.class.getCanonicalName();
            App.getSettings().updateKeyboard();
        }

        setContentView(R.layout.activity_handheld);

        drawerLayout = findViewById(R.id.drawer_layout);
        // These three destinations are top-level, so the toolbar shows the drawer icon on them
        // instead of an Up arrow.
        appBarConfiguration = new AppBarConfiguration.Builder(R.id.nav_home, R.id.nav_gallery, R.id.nav_preferences)
                .setDrawerLayout(drawerLayout)
                .build();

        navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);

        final NavigationView navigationView = findViewById(R.id.nav_view);

        if (!App.isIabBuild) {
                //noinspection ConstantConditions
                navigationView.getMenu().findItem(R.id.nav_gallery).setVisible(false);
                navigationView.getMenu().findItem(R.id.nav_files).setVisible(false);
        }

        NavigationUI.setupWithNavController(navigationView, navController);

        // DrawerController needs the NavigationView as a direct child of a DrawerLayout; anything
        // else fails here rather than later.
        if (!(navigationView.getParent() instanceof DrawerLayout))
            throw new IllegalArgumentException("Argument drawer must be direct child of a DrawerLayout");

        new DrawerController((DrawerLayout) navigationView.getParent(), navigationView);

        appBarLayout = findViewById(R.id.appBar);
        // Checked only at creation; a rotation that recreates the activity re-evaluates it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            appBarLayout.setVisibility(View.GONE);
        }

        drawerLayout.addDrawerListener(this);

        // Replaces the listener installed by setupWithNavController, so exit and files are handled
        // here and other items are forwarded to NavigationUI by hand.
        navigationView.setNavigationItemSelectedListener(this);

        try {
            fileBrowser = new FileLauncher(this);
        } catch (NoSuchProviderException e) {
            logger.w(e.getMessage());
            navigationView.getMenu().findItem(R.id.nav_files).setVisible(false);
        }

        // URI and drive are written together under LOCK_URI_LAUNCH so a reader holding the lock
        // sees a matching pair.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()))
            synchronized(Switches.LOCK_URI_LAUNCH) {
                Switches.uriLaunch = intent.getData();
                Switches.uriLaunchDrive = -2;
            }
    }

    @Override
    public final boolean onSupportNavigateUp() {

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        return
            NavigationUI.navigateUp(navController, appBarConfiguration)
            || super.onSupportNavigateUp();
    }

    @Override
    public final void onBackPressed() {

        // Back first closes an open drawer; otherwise the default back runs only when
        // App.handleBackPress returns true.
        if (drawerLayout.isDrawerVisible(Gravity.LEFT))

            drawerLayout.closeDrawer(Gravity.LEFT);

        else if (App.getInstance().handleBackPress(this, R.id.nav_home))

            super.onBackPressed();

    }

    @Override
    public final void onResume() {
        super.onResume();

        // Each resume hands the gallery loader a fresh listener bound to this activity's
        // NavController.
        Gallery.galleryLoader.invokeWith(new NavStateListener(this, navController), Boolean.FALSE);
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {

        final Fragment current = App.getCurrentFragment(this);

        // Calls the fragment's onPause directly, outside the lifecycle; onDrawerClosed makes the
        // matching onResume call.
        if (current instanceof EmulatorFragment)
            current.onPause();
    }

    @Override
    public final void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {

        final Fragment current = App.getCurrentFragment(this);

        if (current instanceof EmulatorFragment)
            current.onResume();
    }

    @Override
    public final void onDrawerStateChanged(int newState) {
    }

    @Override
    public final boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

        if (menuItem.getItemId() == R.id.nav_exit) {

            Emulator.destroy();

            finish();

        } else if (menuItem.getItemId() == R.id.nav_files) {

            drawerLayout.closeDrawers();

            fileBrowser.launch(-2);

        } else {

            NavigationUI.onNavDestinationSelected(menuItem, navController);

            drawerLayout.closeDrawers();
        }

        // Returning false leaves the tapped item unmarked as selected.
        return false;
    }

    @Override
    public final void onDestroy() {

        final boolean isFinishing = isFinishing();

        logger.i((isFinishing ? "Finishing" : "Destroying") + " activity %s", this);

        super.onDestroy();

        // A destroy without finishing, such as a configuration change, keeps the subscription
        // handler alive.
        if (isFinishing) {
            SubscriptionManager.handlerFactory.getByName("terminate", Boolean.FALSE);
            SubscriptionManager.instance = null;
        }
    }
}
