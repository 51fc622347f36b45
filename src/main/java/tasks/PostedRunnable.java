/*
 * Runs after the fragment's views are laid out, since it reads their widths, and wires the
 * emulator keyboard to the fragment by kind; any other kind does nothing. For kind 1 it attaches
 * the keyboard image, sets the touch and fling listeners and restores the width. For kind 2 it
 * attaches the TV image and shows the focus marker to match the scroller's focus.
 */
package tasks;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.IOException;

import app.input.CpcKeyboardFragment;
import app.input.TvCpcKeyboardFragment;
import cyrovio.azimuth.App;
import cyrovio.azimuth.Emulator;

/**
 * Joins the emulator's keyboard to a keyboard fragment's views once they are laid out. Kind 1:
 * {@link CpcKeyboardFragment} (touch and fling listeners, the saved width); kind 2:
 * {@link TvCpcKeyboardFragment} (the focus marker).
 */
public class PostedRunnable implements Runnable {

    public final int kind;
    public final Fragment fragment;
    public final Emulator emulator;

    public PostedRunnable(int kind, Fragment fragment, Emulator emulator) {
        this.kind = kind;
        this.fragment = fragment;
        this.emulator = emulator;
    }

    @Override
    public void run() {
        if (kind == 1) {
            CpcKeyboardFragment keyboardFragment = (CpcKeyboardFragment) fragment;
            try {
                // A failed attach is only logged; the listeners below are still set.
                emulator.keyboard.attach((ImageView) keyboardFragment.keyboardView);
            } catch (IOException e) {
                CpcKeyboardFragment.logger.e(e);
            }
            keyboardFragment.keyboardView.setOnTouchListener(emulator.keyboard);
            keyboardFragment.scrollView.setOnTouchListener(keyboardFragment);
            // Setting the fling listener turns on HorizontalFlingView's sticky fling and its
            // two-finger interception.
            keyboardFragment.scrollView.setOnFlingListener(keyboardFragment);
            // The width saved in onPause comes back, never below the width that fits the screen
            int fit = keyboardFragment.scrollView.getWidth();
            // Only landscape restores the saved width; portrait always fits. For example, with fit
            // 1080 a saved 1600 gives 1600, while a saved 900 is raised to 1080.
            int width = keyboardFragment.landscape ? App.getSettings().get("keyboard_width", fit) : fit;
            // applyWidth is skipped only when both widths are 0.
            if (Math.max(fit, width) > 0) keyboardFragment.applyWidth(Math.max(fit, width));
        } else if (kind == 2) {
            TvCpcKeyboardFragment keyboardFragment = (TvCpcKeyboardFragment) fragment;
            try {
                emulator.keyboard.attach(keyboardFragment.keyboardImage);
            } catch (IOException e) {
                TvCpcKeyboardFragment.logger.e(e);
            }
            // The marker shows only while the scroller has focus.
            emulator.keyboard.showFocus(keyboardFragment.scrollView.hasFocus());
        }
    }
}
