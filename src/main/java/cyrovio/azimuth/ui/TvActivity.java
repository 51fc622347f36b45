/*
 * Hosts the TV interface: a drawer menu whose gallery entries are built at runtime as Navigation
 * destinations, plus key and focus handling for D-pad use. onCreate wires the layout, a
 * DrawerController, focus and drawer listeners, the file launcher and any URI from a view intent.
 * updateNavigation rebuilds the graph and gallery submenu, and runs again on each subscription
 * status refresh. Moving focus onto the drawer handle opens the drawer and focuses the current
 * gallery's menu item. Opening and closing the drawer pauses and resumes an EmulatorFragment, and
 * navigationMenuItemLoosingFocusHack carries a menu item id from the focus handler to
 * onDrawerOpened.
 */
package cyrovio.azimuth.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavArgument;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.ui.NavigationUI;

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
import cyrovio.azimuth.util.ui.TvNavigationView;

import app.emulation.SubscriptionManager;

import app.input.TvCpcKeyboardFragment;

import app.launch.FileLauncher;
import app.launch.NavStateListener;

import app.subscription.SubscriptionObserver;

import app.drawer.DrawerController;

import app.context.ContextInitializer;

/** Activity which hosts TV UI modes */
@Keep
public class TvActivity
        extends FragmentActivity
        implements
            ViewTreeObserver.OnGlobalFocusChangeListener,
            DrawerLayout.DrawerListener,
            NavigationView.OnNavigationItemSelectedListener,
            SubscriptionObserver
{
    private static final Logger logger = TelemetryLoggerManager.getLogger();
    /**
     * Set only by updateNavigation once nav_host_fragment has a controller; until then it stays
     * null, and onResume passes it on as it is.
     */
    private NavController navController;
    private TvNavigationView navigationView;

    /**
     * Navigation menu item to focus again when the drawer opens without focus.
     */
    private int navigationMenuItemLoosingFocusHack = 0;

    /**
     * Stays null when the FileLauncher constructor throws NoSuchProviderException; onCreate then
     * hides the Files menu item, the only path that calls launch here.
     */
    public FileLauncher fileLauncher;

    /**
     * galleryId[i] is the menu item and destination id of gallery i of Gallery.getAllGalleries();
     * it is reallocated on each updateNavigation in IAB builds only.
     */
    public int[] galleryId;

    private FrameLayout drawerHandle;
    /**
     * Bundle key under which each gallery destination stores its own menu item id;
     * onGlobalFocusChanged reads it back from the fragment's arguments.
     */
    private String menuIdKey;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, so the base context is already attached when the
        // initializer sees this activity.
        ContextInitializer.install(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        Intent intent = getIntent();
        logger.i("TV activity starting by " + intent);
        // A search intent is only reported; startup carries on with the normal UI.
        if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
            /* Not supported */
            App.reportError(this, new Exception("Search action not supported: " + intent));
        }

        super.onCreate(savedInstanceState);

        SubscriptionManager.initialize();

        /* Force Settings */
        Settings.baseKeyboardClass = TvCpcKeyboardFragment.class.getCanonicalName();
        // Runs after baseKeyboardClass is set, so the settings take up the TV keyboard fragment
        // class.
        App.getSettings().updateKeyboard();

        // Read before updateNavigation, which uses it as a destination argument key.
        menuIdKey = getString(R.string.key_menu_id);
        setContentView(R.layout.tv_activity);

        navigationView = findViewById(R.id.nav_view);
        // Assigned before updateNavigation and before the drawer listener is added;
        // dispatchKeyEvent, onGlobalFocusChanged and onNavigationItemSelected all use this field.
        this.navigationView.drawerLayout = findViewById(R.id.drawer_layout);

        // May return early if the host has no controller yet; a later subscription refresh calls
        // it again.
        updateNavigation();

        // DrawerController is handed the parent cast to DrawerLayout, so startup fails with this
        // exception if the layout nests the navigation view any deeper.
        if (!(navigationView.getParent() instanceof DrawerLayout)) {
            throw new IllegalArgumentException("Argument drawer must be direct child of a DrawerLayout");
        }
        new DrawerController((DrawerLayout) navigationView.getParent(), navigationView);

        drawerHandle = findViewById(R.id.layoutDrawerHandle);

        ViewTreeObserver vto = findViewById(R.id.nav_host_fragment).getViewTreeObserver();
        // Reports focus moves across this view tree, including focus landing on the drawer handle.
        vto.addOnGlobalFocusChangeListener(this);
        this.navigationView.drawerLayout.addDrawerListener(this);

        try {
            fileLauncher = new FileLauncher(this);
        }
        catch (NoSuchProviderException e) {
            logger.w(e.getMessage());
            // Without a provider the Files item is hidden, so a null fileLauncher is not reached
            // through the menu.
            navigationView.getMenu().findItem(R.id.nav_files).setVisible(false);
        }

        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            // The URI is published under the shared lock; -2 is the same drive value
            // fileLauncher.launch gets for the Files item.
            synchronized (Switches.LOCK_URI_LAUNCH) {
                Switches.uriLaunch = intent.getData();
                Switches.uriLaunchDrive = -2;
            }
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && App.isIabBuild) {
            // Runs only on API 25 and lower in IAB builds, on its own thread; the returned URI is
            // discarded.
            new Thread(() -> { Gallery.getFavorites().getUri(null); }, "LegacyRecommendationsInitializer").start();
        }

        // updateNavigation sets this listener too, but only when it finds a controller; this call
        // covers its early return.
        navigationView.setNavigationItemSelectedListener(this);

    }

    @Override
    public void onDestroy() {
        // Captured before super.onDestroy so the log line and the teardown decision use the same
        // value.
        final boolean finishing = isFinishing();
        logger.i((finishing ? "Finishing" : "Destroying") + " activity %s", this);
        super.onDestroy();
        // Only when finishing: a destroy that is not finishing leaves the subscription manager
        // running.
        if (finishing) {
            /* Terminate subscription infra */
            SubscriptionManager.handlerFactory.getByName("terminate", false);
            SubscriptionManager.instance = null;
        }
    }


    @Override
    /** Subscription handlers receive a notification on this. */
    public void refreshPerSubscriptionStatus() {
        logger.d("Refreshing GUI per latest subscription status");
        // Rebuilds the graph and gallery menu so they match the new subscription status.
        updateNavigation();
    }


    @Override
    @SuppressLint("RestrictedApi")
    public boolean dispatchKeyEvent(KeyEvent event) {

        logger.v("Intercepted key event: %s", event.toString());

        /* The grave key simulates a subscription downgrade once */
        if (App.debugOverride == Boolean.FALSE && event.getKeyCode() == KeyEvent.KEYCODE_GRAVE) {

            logger.w("DEBUG_SUBSCRIPTION_SIMULATE_UPGRADE for subscription downgrade triggered");

            // Setting TRUE makes the FALSE check above fail from now on, so the grave key acts
            // once; a null debugOverride never triggers it.
            App.debugOverride = Boolean.TRUE;

            /* Hard reset subscription manager */
            synchronized (SubscriptionManager.class) {
                // Terminate, clear the instance, then initialize, all while holding the class
                // lock, so no other holder of that lock sees a half-reset manager.
                SubscriptionManager.handlerFactory.getByName("terminate", Boolean.FALSE);
                SubscriptionManager.instance = null;
                SubscriptionManager.handlerFactory.getByName("initialize", Boolean.FALSE);
                App.getInstance().refreshSubscriptionUi();
            }

            // The grave key is consumed and never reaches the focused view.
            return true;
        }

        /* While the drawer is visible, Back closes it through the drawer handle */
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && navigationView.drawerLayout.isDrawerVisible(navigationView)) {
            // Both down and up are consumed but only ACTION_UP clicks the handle, so one press
            // acts once and onBackPressed is not reached while the drawer is visible.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                drawerHandle.performClick();
            }
            return true;
        }
        else {
            return super.dispatchKeyEvent(event);
        }
    }


    /* This method gets called when the Back button is pressed. */
    @Override
    public void onBackPressed() {
        // The default Back handling runs only when the App handler returns true; nav_favorites is
        // the id it is given.
        if (App.getInstance().handleBackPress(this, R.id.nav_favorites)) {
            super.onBackPressed();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // navController may still be null here if updateNavigation returned early.
        Gallery.galleryLoader.invokeWith(new NavStateListener(this, navController), false);
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {}

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {

        Fragment currentFragment = App.getCurrentFragment(this);

        if (currentFragment instanceof EmulatorFragment) {
            // The emulator fragment's lifecycle method is called directly while the drawer covers
            // it; onDrawerClosed calls onResume to match.
            currentFragment.onPause();
        }

        // If the drawer opened without focus, the item stored by onGlobalFocusChanged is focused;
        // the id is cleared only once that view is found, so a later opening retries.
        if (!drawerView.hasFocus() && navigationMenuItemLoosingFocusHack != 0) {
            View child = navigationView.findViewById(navigationMenuItemLoosingFocusHack);
            if (child != null) {
                child.requestFocus();
                navigationMenuItemLoosingFocusHack = 0;
            }
        }
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {

        Fragment currentFragment = App.getCurrentFragment(this);

        if (currentFragment instanceof EmulatorFragment) {
            currentFragment.onResume();
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {}

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {

        if (logger.isEnabled(Logger.Level.VERBOSE)) {
            logger.v("Focus shift: from %s to %s",
                    oldFocus == null ? "none" : oldFocus.getClass().getSimpleName(),
                    newFocus == null ? "none" : newFocus.getClass().getSimpleName());
        }

        // Only focus arriving on the drawer handle opens the drawer; every other focus move is
        // just logged.
        if (newFocus != drawerHandle) {
            return;
        }

        Fragment currentFragment = App.getCurrentFragment(this);

        // Zero means the fragment has no menu item. updateNavigation stores each gallery's item id
        // under menuIdKey as a destination argument.
        int itemId = 0;

        if (currentFragment != null && currentFragment.getArguments() != null) {
            // Fragments without that argument, such as non-gallery destinations, leave itemId at
            // zero.
            itemId = currentFragment.getArguments().getInt(menuIdKey, 0);
        }

        try {
            // Records the view that held focus before the handle, passed to the navigation view.
            navigationView.focusTargetView = oldFocus;
            // The same handle click is what dispatchKeyEvent uses for Back while the drawer is
            // visible.
            drawerHandle.performClick();
            if (itemId != 0) {
                if (logger.isEnabled(Logger.Level.VERBOSE)) {
                    logger.v("Switching to navigation menu item %d", itemId);
                }
                navigationView.setCheckedItem(itemId);
                /* @see navigationMenuItemLoosingFocusHack */
                navigationMenuItemLoosingFocusHack = itemId;
                View child = navigationView.findViewById(itemId);
                if (child != null) {
                    child.requestFocus();
                }
            }
            else {
                // With no gallery item to target, focus goes to the navigation view as a whole.
                navigationView.requestFocus();
            }

        } catch (IllegalArgumentException e) {

            // Any IllegalArgumentException from this block is logged with the focus pair and
            // reported, not rethrown.
            logger.i("Focus shift: from %s to %s",
                    oldFocus == null ? "none" : oldFocus.getClass().getSimpleName(),
                    newFocus == null ? "none" : newFocus.getClass().getSimpleName());
            App.reportError(null, e);
        }
    }


    private void updateNavigation() {

        try {
            // Throws IllegalArgumentException when the host view has no controller; returning then
            // leaves the current graph and menu unchanged.
            navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        }
        catch (IllegalArgumentException e) {
            /* No NavController set on the host view yet */
            return;
        }

        // The graph is inflated fresh on each call, so dynamic destinations from earlier rebuilds
        // do not pile up.
        NavGraph graph = navController.getNavInflater().inflate(R.navigation.tv_navigation);
        FragmentNavigator navigator = navController.getNavigatorProvider().getNavigator(FragmentNavigator.class);
        Menu menu = this.navigationView.getMenu().findItem(R.id.nav_gallery).getSubMenu();

        menu.clear();
        // Clearing the tint list lets gallery thumbnails show their own colors.
        this.navigationView.setItemIconTintList(null);

        if (App.isIabBuild) {

            LayoutInflater inflater = LayoutInflater.from(this);
            Gallery[] allGalleries = Gallery.getAllGalleries();

            galleryId = new int[allGalleries.length];

            for (int i = 0; i < allGalleries.length; i++) {

                Gallery gallery = allGalleries[i];
                int itemId;

                if (gallery == Gallery.getDiskCase()) {
                    itemId = R.id.nav_diskcase;
                }
                else if (gallery == Gallery.getFavorites()) {
                    itemId = R.id.nav_favorites;
                }
                else {
                    // Disk case and favorites use fixed resource ids; other galleries use their
                    // name's hash, so the id stays the same across rebuilds while the name does
                    // not change.
                    itemId = gallery.getName().hashCode();
                }

                logger.v("Adding navigation menu item %d for %s", itemId, gallery);

                FragmentNavigator.Destination destination = navigator.createDestination();
                destination.setId(itemId);
                destination.setClassName("cyrovio.iab.free.ui.content.TvGalleryFragment");
                // The fragment gets its gallery index, for example 2 for the third gallery, and
                // its own item id under menuIdKey.
                destination.addArgument(App.galleryIndexKey,
                                        new NavArgument.Builder().setDefaultValue(i).build());
                destination.addArgument(this.menuIdKey,
                                        new NavArgument.Builder().setDefaultValue(itemId).build());
                graph.addDestination(destination);

                Bitmap thumbnail = gallery.getThumbnail(this);
                // Added with no title: it gets either the inflated action view below or a plain
                // title.
                MenuItem menuItem = menu.add(Menu.NONE, itemId, Menu.NONE, null);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                menuItem.setCheckable(true);

                if (thumbnail != null) {
                    // The throwaway LinearLayout only supplies layout params; with attachToRoot
                    // false the view is not added to it.
                    View view = inflater.inflate(R.layout.tv_layout_gallery_item, new LinearLayout(this), false);
                    ImageView imageView = view.findViewById(R.id.viewSiteIcon);
                    if (gallery == Gallery.getFavorites()) {
                        imageView.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray_400)));
                    }
                    imageView.setImageBitmap(thumbnail);

                    TextView textView = view.findViewById(R.id.listSites);
                    if (gallery.isHidden()) {
                        textView.setTextColor(this.getColor(R.color.gray_700));
                    }
                    else if (gallery.isEditable()) {
                        textView.setTextColor(this.getColor(R.color.secondaryLightColor));
                    }
                    textView.setText(gallery.toString());
                    menuItem.setActionView(view);
                }
                else {
                    menuItem.setTitle(gallery.toString());
                }

                galleryId[i] = itemId;
            }

        }
        else {
            // Non-IAB builds get no gallery items, a hidden Files item and nav_home as start
            // destination; galleryId is not touched.
            navigationView.getMenu().findItem(R.id.nav_files).setVisible(false);
            graph.setStartDestination(R.id.nav_home);
        }

        // Set only after all gallery destinations have been added to the graph.
        navController.setGraph(graph);

        NavigationUI.setupWithNavController(this.navigationView,
                                            navController);
        // setupWithNavController sets its own listener; Exit and Files need this one.
        this.navigationView.setNavigationItemSelectedListener(this);

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returns false in every branch, so the navigation view does not mark the item itself;
        // onGlobalFocusChanged checks items explicitly.
        if (item.getItemId() == R.id.nav_exit) {
            // The emulator is destroyed before the activity finishes.
            Emulator.destroy();
            finish();
        }
        else if (item.getItemId() == R.id.nav_files) {
            navigationView.drawerLayout.closeDrawers();
            fileLauncher.launch(-2);
        }
        else {
            // Works because each gallery menu item shares its id with its graph destination in
            // updateNavigation.
            NavigationUI.onNavDestinationSelected(item, navController);
            navigationView.drawerLayout.closeDrawers();
        }
        return false;
    }
}
