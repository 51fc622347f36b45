/*
 * Routes two kinds of input to one key listener: hardware keys through dispatchKeyEvent and soft
 * keyboard edits through the input connection, which turns committed text and deletions into key
 * events. The two flags decide per key whether the window or the listener gets it. The soft
 * keyboard is raised and hidden through InputMethodManager, and it needs focus on this view first.
 */
package cyrovio.azimuth.util.ui;

import android.content.Context;
import android.os.SystemClock;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import cyrovio.azimuth.App;

/**
 * An invisible view that takes the keys of the emulator screen: hardware keys reach its key
 * listener as usual, and the text of the Android soft keyboard reaches the same listener as key
 * events with a null view.
 * <p>
 * On a TV the consumer starts as with no game mode on: it leaves every key to the window, so the
 * D-pad moves the focus; TvEmulatorFragment.toggleKeyboard changes that. There it holds the screen's
 * views, so that while a game mode is on it takes the remote's keys first, whichever of them has
 * the focus.
 */
public class KeyboardConsumer extends FrameLayout {

    /** When set, keys other than navigation keys are left to the window, not to the listener. */
    public boolean interceptKeys;
    /** When set, the D-pad keys are left to the window (focus moves), not to the listener. */
    public boolean interceptNavigation;

    private OnKeyListener keyListener;

    public KeyboardConsumer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // On a TV both flags start true, so every key goes to the window until something clears
        // them.
        interceptKeys = App.getInstance().isTelevision;
        interceptNavigation = interceptKeys;
    }

    @Override
    public void setOnKeyListener(OnKeyListener listener) {
        // super keeps normal View dispatch calling the listener while this view is focused; the
        // copy lets dispatchKeyEvent and deliver call it directly.
        super.setOnKeyListener(listener);
        keyListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        // Only the four D-pad directions and the centre key count as navigation; every other key,
        // including Enter, falls under interceptKeys.
        boolean navigation = code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_DPAD_DOWN
                || code == KeyEvent.KEYCODE_DPAD_LEFT || code == KeyEvent.KEYCODE_DPAD_RIGHT
                || code == KeyEvent.KEYCODE_DPAD_CENTER;
        // Keys left to the window still pass on to a focused view inside
        if (navigation ? interceptNavigation : interceptKeys) return !isFocused() && super.dispatchKeyEvent(event);
        // When this view itself has focus, super.dispatchKeyEvent already calls the same listener
        // through View dispatch, so skipping it here keeps a key from reaching the listener twice.
        if (!isFocused() && keyListener != null && keyListener.onKey(this, code, event)) return true;
        return super.dispatchKeyEvent(event);
    }

    /** Shows the Android soft keyboard for this view. */
    public void requestKeyboard() {
        // showSoftInput only serves the view that has input focus, so focus comes first.
        requestFocus();
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.showSoftInput(this, 0);
    }

    public void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes by window token, so it closes the soft keyboard whichever view of this
        // window opened it.
        if (manager != null) manager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /** Takes the focus back from a touch and shows the soft keyboard. */
    public void requestKeyboardFocus() {
        // In touch mode a view can take focus only if it is focusable in touch mode, so the flag
        // is set before requestFocusFromTouch.
        setFocusableInTouchMode(true);
        requestFocusFromTouch();
        requestKeyboard();
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Returning true marks the view as a text target for the input method framework, so a soft
        // keyboard can attach to it.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // No text field: the soft keyboard sends keys
        outAttrs.inputType = InputType.TYPE_NULL;
        // These flags keep the input method from showing its own full-screen editing area, for
        // example in landscape.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN;
        // fullEditor false means the connection keeps no editable text of its own; every edit
        // arrives through the overrides below and becomes key events.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                return deliver(event);
            }

            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                // The virtual keyboard map gives the key presses that type each character, for
                // example SHIFT and letter events for a capital, and they are delivered in that
                // order.
                KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
                for (int i = 0; i < text.length(); i++) {
                    KeyEvent[] events = map.getEvents(new char[]{text.charAt(i)});
                    // A null or empty result, or a first event with KEYCODE_UNKNOWN, means no key
                    // types the character. It is then sent as an ACTION_MULTIPLE event with
                    // KEYCODE_UNKNOWN, and the listener reads it through getCharacters.
                    if (events != null && events.length > 0 && events[0].getKeyCode() != KeyEvent.KEYCODE_UNKNOWN) {
                        for (KeyEvent event : events) deliver(event);
                    } else {
                        // A character no key types comes as one event carrying it
                        deliver(new KeyEvent(SystemClock.uptimeMillis(), String.valueOf(text.charAt(i)),
                                KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
                    }
                }
                // The text is reported as taken even when the listener handled none of the events.
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Each character before the cursor becomes one DEL press, a down then an up, so
                // beforeLength 3 sends six events. afterLength sends nothing.
                for (int i = 0; i < beforeLength; i++) {
                    deliver(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    deliver(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }
                return true;
            }
        };
    }

    /** Hands a soft keyboard event to the key listener, with a null view. */
    private boolean deliver(KeyEvent event) {
        OnKeyListener listener = keyListener;
        // With no listener set, the event counts as not handled.
        return listener != null && listener.onKey(null, event.getKeyCode(), event);
    }
}
