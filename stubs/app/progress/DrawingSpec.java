// Stand-in for the Material progress indicator's drawing spec type (handed in by callers).
package app.progress;

public abstract class DrawingSpec extends DrawingDelegate<IndicatorSpec> {
    /**
     * The drawable this spec draws for.
     */
    public BaseProgressDrawable drawable;

    public abstract int getSize();
}
