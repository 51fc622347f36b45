/*
 * Tints a color to show elevation, using theme attributes read once in the constructor. The
 * constructor caches the overlay switch, overlay color, accent color, surface color and display
 * density. blendWithElevation only changes colors whose opaque form equals the surface color and
 * returns any other color unchanged. The overlay strength grows with the logarithm of the
 * elevation in density-independent units, and a faint accent layer may be composited on top. The
 * input color's own alpha is put back at the end.
 */
package app.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;
import cyrovio.azimuth.R;

public final class ElevationOverlayProvider {
  /**
   * Fixed alpha for the accent layer: 255 × 0.02 = 5.1, which rounds to 5.
   */
  public static final int overlayAlpha = (int) Math.round(255 * 0.02D);

  public final int accentColor;
  public final float density;
  public final boolean overlayEnabled;
  public final int overlayColor;
  public final int surfaceColor;

  public ElevationOverlayProvider(@NonNull final Context context) {
    overlayEnabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
    overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
    accentColor = MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
    surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
    density = context.getResources().getDisplayMetrics().density;
  }

  @ColorInt
  public final int blendWithElevation(final float elevation, @ColorInt final int color) {
    // Alpha is forced to 255 before comparing, so a translucent version of the surface color still
    // counts as surface.
    if (this.overlayEnabled && ColorUtils.setAlphaComponent(color, 255) == this.surfaceColor) {
      float elevationOverlayAlphaFraction = 0f;
      if (this.density > 0f && elevation > 0f) {
        // Converts pixels to dp; for example, elevation 8 at density 2 gives 4.
        float depthFraction = elevation / this.density;
        // Continuing the example, log1p(4) ≈ 1.609, times 4.5 ≈ 7.24, plus 2 gives 9.24, and
        // dividing by 100 gives about 0.092; a zero elevation or a non-positive density leaves the
        // fraction at 0.
        elevationOverlayAlphaFraction = ((float) Math.log1p(depthFraction) * 4.5f + 2f) / 100f;
      }
      elevationOverlayAlphaFraction = Math.min(elevationOverlayAlphaFraction, 1f);
      final int colorAlpha = Color.alpha(color);
      // Layers the overlay color over the opaque base, using the fraction as the overlay's
      // opacity.
      final int compositeColor = MaterialColors.layer(ColorUtils.setAlphaComponent(color, 255), this.overlayColor,
          elevationOverlayAlphaFraction);
      // The accent layer is skipped when there is no overlay, or when the accent color resolved to
      // the default 0.
      final int compositeOverlayColor =
          elevationOverlayAlphaFraction > 0f && this.accentColor != 0 ? ColorUtils
              .compositeColors(ColorUtils.setAlphaComponent(this.accentColor, overlayAlpha), compositeColor)
              : compositeColor;
      // Gives the result the alpha of the caller's color again.
      return ColorUtils.setAlphaComponent(compositeOverlayColor, colorAlpha);
    }
    return color;
  }

}
