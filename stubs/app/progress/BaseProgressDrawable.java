// Stand-in for the Material progress indicator's base drawable with animated visibility changes.
package app.progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Shows and hides by growing its fraction from 0 to 1 and back; running while that change animates.
 */
public abstract class BaseProgressDrawable extends Drawable implements Animatable {
    public static final long GROW_DURATION_MILLIS = 500L;

    public final Context context;
    public final ProgressConfig progressConfig;
    public final Paint paint = new Paint();
    public final ValueAnimator growAnimator = new ValueAnimator();
    public float fraction = 1f;

    public BaseProgressDrawable(Context context, ProgressConfig progressConfig) {
        this.context = context;
        this.progressConfig = progressConfig;
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        growAnimator.setDuration(GROW_DURATION_MILLIS);
        growAnimator.addUpdateListener(animation -> {
            fraction = (Float) animation.getAnimatedValue();
            invalidateSelf();
        });
    }

    public float getFraction() {
        return fraction;
    }

    /**
     * Changes visibility, growing to or shrinking from full size over time when animate is set.
     *
     * @return whether the visibility changed
     */
    public boolean setVisibleAnimated(boolean visible, boolean restart, boolean animate) {
        boolean changed = setVisible(visible, restart);
        growAnimator.cancel();
        float target = visible ? 1f : 0f;
        if (animate && fraction != target) {
            growAnimator.setFloatValues(fraction, target);
            growAnimator.start();
        } else {
            fraction = target;
            invalidateSelf();
        }
        return changed;
    }

    @Override
    public void start() {
        setVisibleAnimated(true, true, true);
    }

    @Override
    public void stop() {
        setVisibleAnimated(false, false, false);
    }

    @Override
    public boolean isRunning() {
        return growAnimator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
