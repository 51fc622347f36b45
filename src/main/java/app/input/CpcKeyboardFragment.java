/*
 * Shows the CPC keyboard image inside a horizontally scrolling view and lets the user resize it
 * with a pinch. The base class turns touches into scale factors and passes them to onScaleFactor.
 * That method keeps the new size between the visible width and the height of the current fragment,
 * then applies a width with a fixed height ratio. Moving a finger makes the emulator keyboard
 * sticky and lifting it clears that state. On pause, listeners are removed, a cancel event goes to
 * the emulator keyboard and, in landscape, the width is saved; on resume, a PostedRunnable
 * carrying the emulator is posted onto the keyboard view.
 */
package app.input;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.IOException;

import app.emulation.CpcKeyboard;
import cyrovio.azimuth.App;
import cyrovio.azimuth.Emulator;
import cyrovio.azimuth.R;
import cyrovio.azimuth.util.ui.HorizontalFlingView;

import tasks.PostedRunnable;

/**
 * CPC keyboard fragment with pinch-to-zoom support.
 */
@SuppressLint("ClickableViewAccessibility")
public class CpcKeyboardFragment extends ScaleGestureFragment implements HorizontalFlingView.OnFlingListener {
	
	/**
	 * Cancel event shared by all instances and sent to the emulator keyboard on pause to end any
	 * touch in progress.
	 */
	public static final MotionEvent cancelEvent = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_CANCEL, 0, 0, 0);
	
	public HorizontalFlingView scrollView;

	/**
	 * Height of the current fragment's view, read on the first zoom that needs it; zero means it
	 * has not been read yet.
	 */
	public int fragmentHeight = 0;

	/**
	 * Set from the orientation in onCreateView; the width is saved on pause only when this is
	 * true.
	 */
	public boolean landscape;
	
	/**
	 * Sets the sticky state of the keyboard.
	 * @param sticky new sticky state
	 */
	public static void setSticky(boolean sticky) {
		// updateKeys(false) runs only when sticky goes from off to on, and before the flag
		// changes, so repeated calls with true skip it.
		CpcKeyboard keyboard = Emulator.getOrCreate().keyboard;
		if (sticky && !keyboard.sticky)
			keyboard.updateKeys(false);
		keyboard.sticky = sticky;
	}
	
	@Override
	public boolean onScaleFactor(View view, float sf) {
		try {
			// Both sizes scale from the current view size, e.g. a 1000 px wide view with factor
			// 1.1 gives 1100 px.
			float newWidth = sf * keyboardView.getWidth();
			float newHeight = sf * keyboardView.getHeight();
			if (newWidth < view.getWidth())
				return false; // cannot zoom out below fit-to-screen
			// The IOException exists only to reach the catch below, which rejects the zoom until a
			// current fragment has a view.
			if (fragmentHeight == 0) {
				Fragment f = App.getCurrentFragment(App.getInstance().getActiveActivity());
				if (f == null || f.getView() == null)
					throw new IOException("Fragment not yet ready");
				fragmentHeight = f.getView().getHeight();
			}
			if (newHeight > fragmentHeight)
				return false; // cannot zoom anymore
			// Only the width is passed because applyWidth derives the height from it.
			applyWidth((int) newWidth);
			return true;
		} catch (IOException ioe) {
			return false;
		}
	}
	
	/**
	 * Resizes the {@link #keyboardView} with the given width, keeping its aspect ratio.
	 * @param width new width in pixels
	 */
	public void applyWidth(int width) {
		ViewGroup.LayoutParams params = keyboardView.getLayoutParams();
		params.width = width;
		// The height is about 0.3027 of the width, e.g. 1024 px wide gives 310 px high.
		params.height = (int) (width * 0.30273438f);
		keyboardView.requestLayout();
	}
	
	/** @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle) */
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		logger.d("Creating keyboard fragment");
		landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		View view = inflater.inflate(R.layout.fragment_keyboard_cpc, container, false);
		this.keyboardView = view.findViewById(R.id.viewKeyboard);
		this.scrollView = view.findViewById(R.id.viewScroll);
		return view;
	}
	
	/** @see androidx.fragment.app.Fragment#onPause() */
	@Override
	public void onPause() {
		logger.d("Pausing keyboard fragment");
		keyboardView.setOnTouchListener(null);
		scrollView.setOnTouchListener(null);
		scrollView.setOnFlingListener(null);
		
		Emulator emulator = Emulator.current();
		// Emulator.current can be null, in which case no cancel is sent.
		if (emulator != null)
			emulator.keyboard.onTouch(keyboardView, cancelEvent);
		
		if (landscape) { // remember width
			final int width = keyboardView.getWidth();
			// Widths of 100 px or less are not stored, which covers a view that has not been laid
			// out and reports 0.
			if (width > 100)
				App.getSettings().set("keyboard_width", width);
		}
		super.onPause();
	}
	
	/** @see androidx.fragment.app.Fragment#onResume() */
	@Override
	public void onResume() {
		logger.d("Resuming keyboard fragment");
		super.onResume();
		
		final Emulator emulator = Emulator.getOrCreate();
		
		// This work is deferred to the view's message queue instead of running inside onResume.
		this.keyboardView.post(new PostedRunnable(1, this, emulator));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The scale detector sees every event first, and its result is ignored here.
		super.onTouch(v, event);
		int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) 
        	setSticky(true);
        if (action == MotionEvent.ACTION_UP) 
        	setSticky(false);
		if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			float y = event.getY();
			// Move and up events are consumed only below the top 22% of the view, e.g. a 300 px
			// high view consumes events with y above 66.
			return y > keyboardView.getHeight() * 0.22f;
		}
		return false;
	}
}
