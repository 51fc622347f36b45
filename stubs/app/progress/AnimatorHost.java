// Stand-in for the Material progress indicator's animator holder type (handed in by callers).
package app.progress;

import android.animation.ObjectAnimator;

public abstract class AnimatorHost extends IndicatorState<ObjectAnimator> {
    public ObjectAnimator animator;
    /**
     * The drawable this state animates.
     */
    public BaseProgressDrawable drawable;
}
