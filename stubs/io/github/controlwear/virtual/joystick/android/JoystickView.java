// Stand-in for the virtual joystick view of io.github.controlwear:virtualjoystick (not served): a touch stick reporting angle and strength.
package io.github.controlwear.virtual.joystick.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round touch stick. While touched it reports the angle in degrees counter-clockwise from the
 * right (0 right, 90 up) and the strength 0-100 from the centre to the rim; on release strength 0.
 */
public class JoystickView extends View {

    public interface OnMoveListener {
        void onMove(int angle, int strength);
    }

    private OnMoveListener listener;
    private float knobX, knobY;
    private boolean touched;
    private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG), knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Ignores attrs, unlike the library's view, which reads its colours and sizes from them.
     */
    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaint.setColor(0x60FFFFFF);
        knobPaint.setColor(0xC0FFFFFF);
    }

    public void setOnMoveListener(OnMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float centreX = getWidth() / 2f, centreY = getHeight() / 2f;
        float radius = Math.min(centreX, centreY);
        int angle = 0, strength = 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - centreX, dy = centreY - event.getY();
                double distance = Math.hypot(dx, dy);
                angle = (int) Math.round(Math.toDegrees(Math.atan2(dy, dx)));
                if (angle < 0) angle += 360;
                strength = radius > 0 ? (int) Math.min(100, distance * 100 / radius) : 0;
                double reach = Math.min(distance, radius);
                knobX = distance > 0 ? (float) (dx * reach / distance) : 0;
                knobY = distance > 0 ? (float) (-dy * reach / distance) : 0;
                touched = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = 0;
                knobY = 0;
                touched = false;
                break;
            default:
                return true;
        }
        invalidate();
        if (listener != null) listener.onMove(angle, strength);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centreX = getWidth() / 2f, centreY = getHeight() / 2f;
        float radius = Math.min(centreX, centreY);
        canvas.drawCircle(centreX, centreY, radius, basePaint);
        canvas.drawCircle(centreX + knobX, centreY + knobY, radius * (touched ? 0.45f : 0.4f), knobPaint);
    }
}
