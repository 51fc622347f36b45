// Stand-in for the Material library's circular reveal widget type; only what ui.reveal calls.
package circularreveal;

import android.graphics.drawable.Drawable;

public interface CircularRevealWidget {
    void buildCircularRevealCache();

    void destroyCircularRevealCache();

    int getCircularRevealScrimColor();

    RevealInfo getRevealInfo();

    void setCircularRevealOverlayDrawable(Drawable drawable);

    void setCircularRevealScrimColor(int color);

    void setRevealInfo(RevealInfo revealInfo);

    /**
     * Empty here; Material's RevealInfo holds centre and radius.
     */
    class RevealInfo {
    }
}
