/*
 * Renders a progress indicator by handing the drawing to a delegate (the DrawingSpec) and reading
 * segment positions and colors from an animator host. The constructor links both helpers back to
 * this drawable. setVisibleAnimated cancels the host's animator when the drawable is not running,
 * and starts the animation when it is shown with animation. draw prepares the canvas, paints the
 * background, then paints one segment per color.
 */
package app.progress;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.provider.Settings;

import androidx.annotation.NonNull;

public final class ProgressDrawable<S extends IndicatorSpec>
    extends BaseProgressDrawable
{
    public DrawingDelegate<S> delegate;
    public IndicatorState<ObjectAnimator> indicator;

    public ProgressDrawable(@NonNull Context context,
                            @NonNull ProgressConfig progressConfig,
                            @NonNull DrawingSpec drawingSpec,
                            @NonNull AnimatorHost animatorHost) {
        super(context, progressConfig);
        // The spec is cast through the raw DrawingDelegate type to reach the generic type, so the
        // spec object must also be a DrawingDelegate.
        this.delegate = (DrawingDelegate<S>) (DrawingDelegate) drawingSpec;
        drawingSpec.drawable = this;
        this.indicator = animatorHost;

        animatorHost.drawable = this;
    }

    @Override
    public final boolean setVisibleAnimated(boolean visible, boolean restart, boolean animate) {

        boolean result = super.setVisibleAnimated(visible, restart, animate);

        // When the drawable is not running, any animator the host holds is cancelled; a null
        // animator is skipped.
        if (!this.isRunning()) {
            Animator animator = ((AnimatorHost) indicator).animator;
            if (animator != null) {
                animator.cancel();
            }
        }

        ContentResolver contentResolver = this.context.getContentResolver();

        // The system animator duration scale is read but not used here.
        Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1.0F);
        // The animation starts only when both visible and animate are true.
        if (visible && animate) {
            indicator.startAnimation();
        }

        return result;
    }

    @Override
    public final int getIntrinsicWidth() {
        // Width and height both return the spec's single size, so the intrinsic shape is always
        // square.
        return ((DrawingSpec) delegate).getSize();
    }

    @Override
    public final int getIntrinsicHeight() {
        return ((DrawingSpec) delegate).getSize();
    }

    @Override
    public final void draw(@NonNull Canvas canvas)
    {
        Rect clipBounds = new Rect();

        // Nothing is drawn if the bounds are empty, the drawable is hidden, or the canvas clip is
        // empty.
        if (!getBounds().isEmpty()) {

            if (!isVisible()) {
                return;
            }

            if (!canvas.getClipBounds(clipBounds)) {
                return;
            } else {
                // The save and restore pair keeps the transforms made in prepareCanvas from
                // leaking to later drawing on the same canvas.
                canvas.save();

                delegate.prepareCanvas(canvas, getBounds(), getFraction());
                delegate.drawBackground(canvas, paint);

                // segmentPositions holds a start and an end for each color, so with 3 colors it
                // reads indices 0 to 5; it must be at least twice as long as segmentColors.
                for (int index = 0; index < indicator.segmentColors.length; ++index) {
                    delegate.drawSegment(canvas, paint,
                            indicator.segmentPositions[2 * index],
                            indicator.segmentPositions[2 * index + 1],
                            indicator.segmentColors[index]);
                }
                canvas.restore();
            }
        }
    }
}
