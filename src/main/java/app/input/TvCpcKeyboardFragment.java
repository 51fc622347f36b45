/*
 * Lets a D-pad drive the CPC keyboard image on TV. The scroll view passes key events to onKey,
 * which either forwards a centre press as a touch on the focused key or moves the focus by rows
 * and columns. A move is clamped to the row's column range, snapped left to the nearest key, and
 * mapped back to a key index through the layout tables. The result is written to the keyboard's
 * focus fields and its rectangle is scrolled into view. Focus changes on the scroll view show or
 * hide the keyboard's focus marker, pause calls attach(null), and resume posts a PostedRunnable.
 */
package app.input;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.TelemetryLoggerManager;

import java.io.IOException;

import app.emulation.CpcKeyboard;
import cyrovio.azimuth.Emulator;
import cyrovio.azimuth.R;
import cyrovio.azimuth.util.ui.HorizontalFlingView;

import tasks.PostedRunnable;

/**
 * TV CPC keyboard fragment, navigated with the D-pad.
 */
public class TvCpcKeyboardFragment extends Fragment implements View.OnKeyListener, View.OnFocusChangeListener {
    public static final Logger logger = TelemetryLoggerManager.getLogger();

    public ImageView keyboardImage;

    public HorizontalFlingView scrollView;

    /** @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle) */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        logger.d("Creating TV CPC keyboard fragment");
        View view = inflater.inflate(R.layout.tv_fragment_keyboard_cpc, container, false);
        keyboardImage = view.findViewById(R.id.viewKeyboard);
        scrollView = view.findViewById(R.id.viewScroll);
        scrollView.keyListener = this; // intercept key events directly
        scrollView.setOnFocusChangeListener(this);
        return view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (logger.isEnabled(Logger.Level.VERBOSE))
            logger.v("Keyboard has focus: " + hasFocus);
        Emulator emulator = Emulator.current();
        if (emulator != null) {
            emulator.keyboard.showFocus(hasFocus);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (logger.isEnabled(Logger.Level.VERBOSE))
            logger.v("Intercepted key event: " + event);
        Emulator emulator = Emulator.current();
        if (emulator == null)
            return false;
        CpcKeyboard keyboard = emulator.keyboard;
        // Both down and up pass through; only down moves the focus, while a centre press forwards
        // either action.
        int action = event.getAction();
        Rect rect = null;
        boolean move = action == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Forward the key as a touch on the focused key.
            rect = keyboard.getFocusRect();
            // The touch lands 10 px inside the focused key's top-left corner and reuses the key's
            // own action, and the rectangle it uses also makes the method scroll and return true.
            keyboard.onTouch(null, MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                    action, rect.left + 10, rect.top + 10, 0));
            if (action == KeyEvent.ACTION_UP) {
                // After the release the focus marker is shown again.
                keyboard.showFocus(true);
            }
        } else if (move) {

            // Arrow up/down is translated in terms of rows and columns.
            int dy = keyboard.focusRow, dx = keyboard.focusColumn;
            // Down moves at most to row 4; on row 4 a diagonal still moves the column below.
            if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                keyCode == KeyEvent.KEYCODE_DPAD_DOWN_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN_RIGHT) && dy < 4) {
                dy = keyboard.moveRow(+1);
                dx = keyboard.columnInRow(dy, +1);
            }
            if ((keyCode == KeyEvent.KEYCODE_DPAD_UP ||
                keyCode == KeyEvent.KEYCODE_DPAD_UP_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP_RIGHT)) {
                // Up moves while the row is above 0, or on rows 0 and -1 when the focused key is a
                // standard-layout numeric key; otherwise the event is returned unconsumed.
                if (dy > 0 || (dy > -2 && keyboard.layoutType != 2 && keyboard.standardNumKey[keyboard.focusKey])) {
                    dy = keyboard.moveRow(-1);
                    dx = keyboard.columnInRow(dy, -1);
                } else {
                    return false; // not consumed...
                }
            }
            // Arrow left/right is translated in terms of columns
            if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                keyCode == KeyEvent.KEYCODE_DPAD_UP_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN_RIGHT)) {
                dx = keyboard.moveColumn(+1);
            }
            if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
                keyCode == KeyEvent.KEYCODE_DPAD_UP_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN_LEFT)) {
                if (dy < 0 && dx == 1) { // special case: jump to row 0
                    // Standard tables are indexed by row plus 2, so index 2 is the offset stored
                    // for row 0.
                    dx = keyboard.standardNumOffset[+2];
                    dy = 0;
                } else {
                    dx = keyboard.moveColumn(-1);
                    // Moving left past the row's first column is not consumed; extended tables use
                    // the row directly, while standard ones use row plus 2.
                    if (dx < (keyboard.layoutType == 2 ? keyboard.extendedMinColumn[dy] : keyboard.standardMinColumn[dy+2]))
                        return false;
                }
            }

            // Check range for new position.
            dx = Math.min(keyboard.maxColumn(dy),
                    Math.max((keyboard.layoutType == 2 ? keyboard.extendedMinColumn[dy] : keyboard.standardMinColumn[dy+2]), dx));
            // Beyond this point dx lies between the row's minimum column and maxColumn, and ds
            // will hold the lookup column.
            int ds;
            // Move left until a key is found.
            while (true) {
                // Probes the column to the right of dx and steps dx left until a key is there;
                // standard row 2 column 13 stops at once because it is the RETURN position handled
                // below.
                ds = dx + 1;
                if (keyboard.keyAt(dy, ds) != -1 || keyboard.layoutType < 2 && dy == 2 && dx == 13)
                    break;
                dx--;
            }
            // An unchanged position is not consumed, e.g. Right on the last column, where
            // maxColumn clamps dx back.
            if (dy == keyboard.focusRow && dx == keyboard.focusColumn)
                return false;

            // Adjust the column used for the key lookup.
            // In layout 2, rows 2 to 4 look up shifted columns past a point. For example, row 4
            // column 20 looks up column 9. In other layouts, row -2 column 1 keeps dx+1 from the
            // search.
            if (keyboard.layoutType == 2 && dy == 2 && dx > 14) ds = dx - 1;
            else if (keyboard.layoutType == 2 && dy == 3 && dx > 13) ds = dx - 2;
            else if (keyboard.layoutType == 2 && dy == 4 && dx > 14) ds = dx - 11;
            else if (keyboard.layoutType == 2 || dy != -2 || dx != 1) ds = dx;
            // key stays -1 when no table entry matches.
            int key;
            // This position always maps to RETURN without searching.
            if (keyboard.layoutType == 2 && dy == 2 && dx == 14 || keyboard.layoutType < 2 && dy == 2 && dx == 13) {
                key = CpcKeyboard.RETURN; // fixed key for this position
            } else {
                if (CpcKeyboard.logger.isEnabled(Logger.Level.VERBOSE) && ds != dx)
                    CpcKeyboard.logger.v("Using adjusted column=" + ds);
                key = -1;
                // Linear search in which a key matches its layout's table directly by row and
                // column, or, for numeric keys, by column minus the row's offset minus one; e.g.
                // standard row 0 with an offset of 15 and lookup column 17 matches a numeric key
                // stored at row 2, column 1.
                for (int i = 0; i < CpcKeyboard.keyCodes.length; i++) {
                    if (keyboard.layoutType == 2 && keyboard.extendedKeyRow[i] == dy && keyboard.extendedKeyColumn[i] == ds
                            || keyboard.layoutType == 2 && keyboard.extendedNumKey[i] && keyboard.extendedKeyRow[i] == dy
                                && keyboard.extendedKeyColumn[i] == ds - keyboard.extendedNumOffset[dy] - 1
                            || keyboard.layoutType != 2 && !keyboard.standardNumKey[i] && keyboard.standardKeyRow[i] == dy
                                && keyboard.standardKeyColumn[i] == ds
                            || keyboard.layoutType != 2 && keyboard.standardNumKey[i] && keyboard.standardKeyRow[i] == dy + 2
                                && keyboard.standardKeyColumn[i] == ds - keyboard.standardNumOffset[dy + 2] - 1) {
                        key = i;
                        break;
                    }
                }
            }

            // On a match the focus fields are updated, and the new rectangle drives the scroll
            // below.
            if (key != -1) {
                if (CpcKeyboard.logger.isEnabled(Logger.Level.VERBOSE)) {
                    CpcKeyboard.logger.v("New key focused " + key
                            + ((keyboard.layoutType == 2 ? keyboard.extendedNumKey[key] : keyboard.standardNumKey[key]) ? " (num): " : ": ")
                            + keyboard.focusColumn + ", " + keyboard.focusRow + " -> " + dx + ", " + dy);
                }

                keyboard.focusKey = key;
                keyboard.focusRow = dy;
                keyboard.focusColumn = dx;
                keyboard.showFocus(true);
                rect = keyboard.getFocusRect();
            } else {
                // No rectangle is set here, so the event is not consumed.
                CpcKeyboard.logger.w("Could not find key for " + dx + ", " + dy);
            }
        }
        if (rect != null) {
            // Any focus move or centre press scrolls its key into view and consumes the event.
            scrollView.scrollRectIntoView(rect);
            return true;
        }
        return false;
    }

    /** @see Fragment#onPause() */
    @Override
    public void onPause() {
        logger.d("Pausing TV CPC keyboard fragment");
        try {
            Emulator emulator = Emulator.current();
            if (emulator != null) {
                // attach is called with null on pause; an IOException from it is logged and pause
                // still completes.
                emulator.keyboard.attach(null);
            }

        } catch (IOException ioe) {
            logger.e(ioe.getClass() + " " + ioe.getMessage());
        }
        super.onPause();
    }

    /** @see Fragment#onResume() */
    @Override
    public void onResume() {
        logger.d("Resuming TV CPC keyboard fragment");
        super.onResume();

        final Emulator emulator = Emulator.getOrCreate();

        // Runs later on the image's message queue with this fragment and the emulator.
        this.keyboardImage.post(new PostedRunnable(2, this, emulator));
    }
}
