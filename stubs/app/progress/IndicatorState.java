// Stand-in for the Material progress indicator's animated state type; only what app.progress calls.
package app.progress;

/**
 * segmentPositions holds the start and end of each segment, two entries per segment colour.
 */
public abstract class IndicatorState<T> {
    public int[] segmentColors;
    public float[] segmentPositions;

    public abstract void startAnimation();
}
