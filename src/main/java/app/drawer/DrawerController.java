/*
 * Connects a navigation drawer to its TV handle. The constructor registers the click and drawer
 * listeners only when the navigation view is a TvNavigationView. When the drawer closes, focus
 * returns to the view that TvNavigationView recorded in focusTargetView.
 */
package app.drawer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import cyrovio.azimuth.R;
import cyrovio.azimuth.util.ui.TvNavigationView;

/**
 * Wires a navigation drawer. On TV the drawer handle toggles the drawer, and focus goes back to
 * the view it came from when the drawer closes. The handheld drawer needs nothing more.
 */
public final class DrawerController extends DrawerLayout.SimpleDrawerListener implements View.OnClickListener {

    public final DrawerLayout drawerLayout;
    public final NavigationView navigationView;

    public DrawerController(DrawerLayout drawerLayout, NavigationView navigationView) {
        this.drawerLayout = drawerLayout;
        this.navigationView = navigationView;

        if (navigationView instanceof TvNavigationView) {
            // The handle is looked up from the window's root view, so it need not sit inside the
            // drawer layout; without one, only the close listener is added.
            View drawerHandle = drawerLayout.getRootView().findViewById(R.id.layoutDrawerHandle);
            if (drawerHandle != null) {
                drawerHandle.setOnClickListener(this);
            }
            drawerLayout.addDrawerListener(this);
        }
    }

    /** The drawer handle's click: opens a hidden drawer, closes a visible one. */
    @Override
    public void onClick(View view) {
        // isDrawerVisible is also true while the drawer is sliding, so a click during the
        // animation closes it.
        if (drawerLayout.isDrawerVisible(navigationView)) {
            drawerLayout.closeDrawer(navigationView);
        }
        else {
            drawerLayout.openDrawer(navigationView);
        }
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        // The cast holds because this listener is registered only when navigationView is a
        // TvNavigationView.
        TvNavigationView tvNavigationView = (TvNavigationView) navigationView;
        if (tvNavigationView.focusTargetView != null) {
            tvNavigationView.focusTargetView.requestFocus();
            // Cleared after use, so a later close doesn't move focus to a view recorded for an
            // earlier one.
            tvNavigationView.focusTargetView = null;
        }
    }
}
