/*
 * Scrolls a keyboard sideways and links that scrolling to a fling listener. fling starts the
 * scroll, stores the start position in scrollOffset and posts flingRunnable 100 ms later;
 * scrollOffset is then shared with that check. Without a fling listener, flings and multi-finger
 * touches act as in a plain HorizontalScrollView. Keys pass through keyListener first, and
 * scrollRectIntoView brings a part of the content into sight with a smooth scroll.
 */
package cyrovio.azimuth.util.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import app.emulation.DispatchTask;
import app.input.CpcKeyboardFragment;

/**
 * Horizontal scroller of a keyboard. With a fling listener set, a fling makes the keyboard sticky
 * until the scrolling settles, and a touch of two or more fingers is taken from the keyboard for
 * the pinch (see the view's touch listener). A key listener sees keys before the scroller.
 */
public class HorizontalFlingView extends HorizontalScrollView {

    /** The keyboard fragment that scales and scrolls with this view. */
    public interface OnFlingListener {
    }

    public static final int DEFAULT_ATTR = android.R.attr.horizontalScrollViewStyle;

    public View.OnKeyListener keyListener;

    /** Scroll position seen by the last settling check. */
    public int scrollOffset;

    /** Checks every 100 ms whether a fling has settled. */
    public final Runnable flingRunnable = new DispatchTask(this, 1);

    private OnFlingListener onFlingListener;

    public HorizontalFlingView(Context context, AttributeSet attrs) {
        this(context, attrs, DEFAULT_ATTR);
    }

    public HorizontalFlingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnFlingListener(OnFlingListener listener) {
        onFlingListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View.OnKeyListener listener = keyListener;
        // A listener that returns true consumes the key; otherwise the scroller's own key
        // handling, such as arrow-key scrolling, runs.
        if (listener != null && listener.onKey(this, event.getKeyCode(), event)) return true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true makes the scroller take the rest of the gesture from the child under the
        // fingers, so its touch handling sees the whole multi-finger touch.
        if (onFlingListener != null && event.getPointerCount() > 1) return true;
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void fling(int velocityX) {
        // super.fling only starts the scroll, so getScrollX below still reads the position where
        // the fling began.
        super.fling(velocityX);
        if (onFlingListener != null) {
            CpcKeyboardFragment.setSticky(true);
            scrollOffset = getScrollX();
            // Removing any pending check first keeps a single check queued when flings come in
            // quick succession.
            removeCallbacks(flingRunnable);
            postDelayed(flingRunnable, 100);
        }
    }

    /** Scrolls so that a rectangle of the content (pixels) is in sight. */
    public void scrollRectIntoView(Rect rect) {
        int left = getScrollX(), width = getWidth() - getPaddingLeft() - getPaddingRight();
        // With scrollX 200 and an inner width of 500, a rect from 600 to 800 ends past 700, so the
        // view scrolls to 300 and lines up its right edge. A rect from 100 to 150 starts before
        // 200, so the view scrolls to 100. A rect already in view causes no scroll.
        if (rect.right > left + width) smoothScrollTo(rect.right - width, 0);
        else if (rect.left < left) smoothScrollTo(rect.left, 0);
    }
}
