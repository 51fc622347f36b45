/*
 * Adds two public references to NavigationView, its drawer and the view to refocus, which other
 * code sets and reads; it adds no behaviour.
 */
package cyrovio.azimuth.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

/** TV drawer: a NavigationView that knows its DrawerLayout and the view to focus again on close. */
public class TvNavigationView extends NavigationView {

    /**
     * The drawer holding this view; it is null until set from outside.
     */
    public DrawerLayout drawerLayout;

    /** The view that had focus before the drawer opened; DrawerController hands focus back to it. */
    public View focusTargetView;

    public TvNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
