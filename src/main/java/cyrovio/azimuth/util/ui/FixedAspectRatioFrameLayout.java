/*
 * Measures the frame as the largest box of the set ratio that fits the offered width and height,
 * then lets FrameLayout measure its children inside that exact box.
 */
package cyrovio.azimuth.util.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that keeps the ratio ratioWidth:ratioHeight, as large as the space allows. While either
 * is 0 it measures as a plain frame.
 */
public class FixedAspectRatioFrameLayout extends FrameLayout {

    public int ratioWidth, ratioHeight;

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratioWidth > 0 && ratioHeight > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
            // Height is cut when width is the limit. For example, with 300x400 offered and a 4:3
            // ratio, 300*3=900 is at most 400*4=1600, so height becomes 300*3/4=225. An
            // UNSPECIFIED height sets no limit, so width alone decides. The long casts keep the
            // products from overflowing int.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    || (long) width * ratioHeight <= (long) height * ratioWidth) {
                height = (int) ((long) width * ratioHeight / ratioWidth);
            } else {
                width = (int) ((long) height * ratioWidth / ratioHeight);
            }
            // Both specs become EXACTLY, so the children are measured in this box whatever the
            // frame's own layout params ask.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
