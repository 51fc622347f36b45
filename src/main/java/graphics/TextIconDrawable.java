/*
 * Wraps another drawable and paints white, centred, fake-bold text over it. Bounds, alpha and the
 * colour filter are passed to the base, and alpha also reaches the text paint, so both fade
 * together. The colour filter never reaches the text. Size reporting comes from the base, so the
 * icon lays out like the wrapped drawable.
 */
package graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * An icon with a short text drawn over its middle.
 */
public class TextIconDrawable extends Drawable {

    public final String text;
    public final Drawable base;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextIconDrawable(String text, Drawable base) {
        this.text = text;
        this.base = base;
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
    }

    /** @param size text size in pixels */
    public void setTextSize(float size) {
        paint.setTextSize(size);
        // invalidateSelf redraws the icon so the new size shows without a bounds change.
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The base fills the same bounds that draw centres the text in, so the text sits over the
        // base's middle.
        base.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        base.draw(canvas);
        Rect bounds = getBounds();
        // drawText places text by its baseline. Ascent is negative and descent positive, so
        // subtracting half their sum puts the glyphs' middle on the centre: ascent -12 and descent
        // 4 move the baseline 4 px below the centre.
        canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return base.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return base.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        base.setAlpha(alpha);
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        base.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent since the base and the text may leave pixels uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
