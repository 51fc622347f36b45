// Stand-in for the Material library's colour helper; hands on to material's MaterialColors.
package color;

import android.content.Context;

import com.google.android.material.color.MaterialColors;

public final class ColorResolver {
    private ColorResolver() {
    }

    public static int resolveColor(Context context, int colorAttributeResId, int defaultValue) {
        return MaterialColors.getColor(context, colorAttributeResId, defaultValue);
    }

    /**
     * Draws overlayColor, at overlayAlpha times its own alpha, over backgroundColor.
     */
    public static int blend(int backgroundColor, int overlayColor, float overlayAlpha) {
        return MaterialColors.layer(backgroundColor, overlayColor, overlayAlpha);
    }
}
