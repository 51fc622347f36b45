/*
 * Base for keyboard fragments that turns touch events into pinch-zoom factors. onTouch feeds each
 * event to a ScaleGestureDetector, and onScale forwards usable factors, together with the
 * fragment's root view, to the subclass's onScaleFactor.
 */
package app.input;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.TelemetryLoggerManager;

import cyrovio.azimuth.App;

/**
 * A base class for keyboard fragments, that handles scale gesture input.
 */
public abstract class ScaleGestureFragment extends Fragment implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
	public static final Logger logger = TelemetryLoggerManager.getLogger();
	/** Detects scale gestures. */
	public final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(App.getInstance().getActiveActivity(), this);

	public View keyboardView;
	
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		View view = getView();
		if (view == null)
			return false;
		final float sf = detector.getScaleFactor();
		// The negated test also rejects NaN; factors below 0.05 are dropped.
		if (!(sf >= 0.05f))
			return false; // ignore too small scale factors
		return onScaleFactor(view, sf);
	}
	
	/**
	 * Returns whether the zoom was applied; onScale hands this to the detector, which keeps
	 * accumulating the factor while it is false.
	 */
	public abstract boolean onScaleFactor(View view, float sf);

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		logger.v("Scaling starts...");
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		logger.v("Scaling ends");
	}

	/** @see View.OnTouchListener#onTouch(View, MotionEvent) */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return scaleDetector.onTouchEvent(event);
	}
}
