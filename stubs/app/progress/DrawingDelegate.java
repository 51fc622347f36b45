// Stand-in for the Material progress indicator's drawing delegate type; only what app.progress calls.
package app.progress;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class DrawingDelegate<S> {
    /**
     * Sets the canvas up to draw within bounds, grown to growFraction.
     */
    public abstract void prepareCanvas(Canvas canvas, Rect bounds, float growFraction);

    public abstract void drawBackground(Canvas canvas, Paint paint);

    /**
     * Draws one segment from startFraction to endFraction of the track in color.
     */
    public abstract void drawSegment(Canvas canvas, Paint paint, float startFraction, float endFraction,
            int color);
}
