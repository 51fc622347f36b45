/*
 * Wraps an Android key event with the desktop virtual-key number it translates to, fixed when the
 * object is built. Press and release of one key are equal, so they pair up in hashed collections.
 * The constructor records the repeat flag, calls the overridable convertKeyCode and stamps
 * lastEventTime. toKeyUp builds the release through the same constructor of the runtime class,
 * then copies the press's code and shift flag onto it.
 */
package cyrovio.azimuth.util;

import android.view.KeyEvent;

import androidx.annotation.Keep;

/**
 * An Android key event translated into the emulated computer's key code, a desktop virtual-key
 * number (65 for A, 16 for SHIFT, 104 for numpad 8). Code 0 means the key has no translation.
 * <p>
 * Down and up events of a key are equal, so a release finds its press in
 * {@link cyrovio.azimuth.Emulator#heldKeys}.
 */
public class TranslatedKeyEvent {

    /** SHIFT (16), the modifier pressed or released around keys that need it. */
    public static final TranslatedKeyEvent SHIFT =
            new TranslatedKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT), false);

    /** Time of the last key event of the host's keyboard or remote, 0 once the idle flush has run. */
    public static volatile long lastEventTime;

    /** Original event; null for none. */
    public final KeyEvent keyEvent;

    /** Passed on to the twin made by {@link #toKeyUp()}. */
    public final boolean tvKeyboard;

    /** True for an auto-repeated press. */
    public final boolean repeat;

    /**
     * Set by a translator when the computer's key must be typed with SHIFT held. No initialiser:
     * it is set while this constructor runs {@link #convertKeyCode(int)}.
     */
    public boolean shifted;

    /**
     * Not final because toKeyUp overwrites it on the release twin after that twin's constructor
     * has translated its own event.
     */
    private int keyCode;

    /**
     * toKeyUp looks up this (KeyEvent, boolean) signature by reflection, so a subclass needs a
     * public constructor of the same shape, or toKeyUp returns null.
     */
    @Keep
    public TranslatedKeyEvent(KeyEvent event, boolean tvKeyboard) {
        this.keyEvent = event;
        this.tvKeyboard = tvKeyboard;
        // Any repeat count above zero marks an auto-repeat; a null event counts as a fresh press.
        this.repeat = event != null && event.getRepeatCount() > 0;
        // convertKeyCode is virtual, so a subclass's override runs here before that subclass's own
        // field initialisers; a field given an initialiser there would overwrite what the override
        // set.
        this.keyCode = event != null ? convertKeyCode(event.getKeyCode()) : 0;
        // Every construction stamps the time, including the release twins made by toKeyUp.
        lastEventTime = System.currentTimeMillis();
    }

    /**
     * Maps an Android key code to the key code of the computer by the key's place on a desktop
     * keyboard.
     *
     * @return the virtual-key number, or 0 when the key has none
     */
    public int convertKeyCode(int keyCode) {
        // Android numbers A-Z, 0-9, F1-F12 and numpad 0-9 consecutively, so each range maps by
        // offset: KEYCODE_C gives 'A' + 2 = 67, and F5 gives 112 + 4 = 116.
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z)
            return 'A' + (keyCode - KeyEvent.KEYCODE_A);
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
            return '0' + (keyCode - KeyEvent.KEYCODE_0);
        if (keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F12)
            return 112 + (keyCode - KeyEvent.KEYCODE_F1);
        if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9)
            return 96 + (keyCode - KeyEvent.KEYCODE_NUMPAD_0);
        switch (keyCode) {
            // Both Enter keys give 10, so their events are equal to each other.
            case KeyEvent.KEYCODE_SPACE: return 32;
            case KeyEvent.KEYCODE_ENTER: return 10;
            case KeyEvent.KEYCODE_NUMPAD_ENTER: return 10;
            case KeyEvent.KEYCODE_DEL: return 8;
            case KeyEvent.KEYCODE_FORWARD_DEL: return 127;
            case KeyEvent.KEYCODE_TAB: return 9;
            case KeyEvent.KEYCODE_ESCAPE: return 27;
            // Left and right modifiers share one code, so their events are equal too.
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT: return 16;
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_CTRL_RIGHT: return 17;
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT: return 18;
            case KeyEvent.KEYCODE_CAPS_LOCK: return 20;
            case KeyEvent.KEYCODE_DPAD_UP: return 38;
            case KeyEvent.KEYCODE_DPAD_DOWN: return 40;
            case KeyEvent.KEYCODE_DPAD_LEFT: return 37;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return 39;
            case KeyEvent.KEYCODE_MOVE_HOME: return 36;
            case KeyEvent.KEYCODE_MOVE_END: return 35;
            case KeyEvent.KEYCODE_PAGE_UP: return 33;
            case KeyEvent.KEYCODE_PAGE_DOWN: return 34;
            case KeyEvent.KEYCODE_INSERT: return 155;
            case KeyEvent.KEYCODE_COMMA: return 44;
            case KeyEvent.KEYCODE_PERIOD: return 46;
            case KeyEvent.KEYCODE_SLASH: return 47;
            case KeyEvent.KEYCODE_MINUS: return 45;
            case KeyEvent.KEYCODE_EQUALS: return 61;
            case KeyEvent.KEYCODE_SEMICOLON: return 59;
            case KeyEvent.KEYCODE_APOSTROPHE: return 222;
            case KeyEvent.KEYCODE_LEFT_BRACKET: return 91;
            case KeyEvent.KEYCODE_RIGHT_BRACKET: return 93;
            case KeyEvent.KEYCODE_BACKSLASH: return 92;
            case KeyEvent.KEYCODE_GRAVE: return 192;
            case KeyEvent.KEYCODE_NUMPAD_DIVIDE: return 111;
            case KeyEvent.KEYCODE_NUMPAD_MULTIPLY: return 106;
            case KeyEvent.KEYCODE_NUMPAD_SUBTRACT: return 109;
            case KeyEvent.KEYCODE_NUMPAD_ADD: return 107;
            case KeyEvent.KEYCODE_NUMPAD_DOT: return 110;
            // Every other key gets code 0, so all untranslated events are equal to each other.
            default: return 0;
        }
    }

    /** @return the translated key code, 0 for none */
    public int getKeyCode() {
        return keyCode;
    }

    /**
     * Tells how SHIFT must stand around this key: TRUE pressed (the key needs it), FALSE released
     * (the key must not see it), null as the user holds it.
     */
    public Boolean shiftState() {
        // This class answers only TRUE or null; only an override can answer FALSE.
        return shifted ? Boolean.TRUE : null;
    }

    /**
     * @return a release of the same key, made by this event's own class, or null without an
     * original event
     */
    public TranslatedKeyEvent toKeyUp() {
        if (keyEvent == null) return null;
        try {
            // Looks up the (KeyEvent, boolean) constructor of the runtime class, so a subclass
            // gets a release of its own type, retranslated by its own convertKeyCode before the
            // copies below.
            TranslatedKeyEvent up = getClass().getConstructor(KeyEvent.class, boolean.class)
                    .newInstance(KeyEvent.changeAction(keyEvent, KeyEvent.ACTION_UP), tvKeyboard);
            // A release carries no characters: it keeps the code the press was translated to
            up.keyCode = keyCode;
            // Carries the press's shift need over, so shiftState answers the same for both.
            up.shifted = shifted;
            return up;
        } catch (ReflectiveOperationException e) {
            // A missing or failing constructor yields null, as for an event without an original.
            return null;
        }
    }

    @Override
    public boolean equals(Object other) {
        // Only the translated code counts; action, repeat and shift are ignored, so a press equals
        // its release.
        return other instanceof TranslatedKeyEvent && ((TranslatedKeyEvent) other).keyCode == keyCode;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the code is the hash.
        return keyCode;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[code=" + keyCode + ", shift=" + shiftState()
                + ", repeat=" + repeat + ", " + keyEvent + "]";
    }
}
