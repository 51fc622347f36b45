package keys;

import android.view.KeyEvent;

import androidx.annotation.Keep;

import cyrovio.azimuth.util.TranslatedKeyEvent;

/**
 * Key event read by the host keyboard's layout: a symbol goes to the computer's key that carries
 * it, with SHIFT pressed or released as that key needs, whatever keys the host needed for it.
 * Other keys keep their place (see {@link TranslatedKeyEvent#convertKeyCode(int)}).
 */
public class HostKeyEvent extends TranslatedKeyEvent {

    /**
     * Symbols of the computer's keyboard: each character of {@link #PLAIN} is typed by the key
     * code at the same index of {@link #SYMBOL_KEYS} without SHIFT, each of {@link #SHIFTED} with
     * SHIFT.
     */
    public static final String PLAIN   = "1234567890-^@[:;],./\\";
    public static final String SHIFTED = "!\"#$%&'()_=£|{*+}<>?`";
    public static final int[] SYMBOL_KEYS = {
            49, 50, 51, 52, 53, 54, 55, 56, 57, 48, 45, 61, 91, 65406, 59, 222, 93, 44, 46, 47, 92
    };

    /** Time of the last host key event, 0 once the idle flush has run. */
    public static volatile long lastEventTime;

    /**
     * Set while the constructor runs when the key was found by its character and needs no SHIFT,
     * although the host event holds it.
     */
    public boolean unshifted;

    @Keep
    public HostKeyEvent(KeyEvent event, boolean tvKeyboard) {
        super(event, tvKeyboard);
        lastEventTime = System.currentTimeMillis();
    }

    @Override
    public int convertKeyCode(int keyCode) {
        if (keyEvent != null) {
            String characters = keyEvent.getCharacters();
            int c = keyEvent.getAction() == KeyEvent.ACTION_MULTIPLE && characters != null && characters.length() == 1
                    ? characters.charAt(0) : keyEvent.getUnicodeChar();
            int index;
            if (c > 0 && (index = PLAIN.indexOf(c)) >= 0) {
                unshifted = keyEvent.isShiftPressed();
                return SYMBOL_KEYS[index];
            }
            if (c > 0 && (index = SHIFTED.indexOf(c)) >= 0) {
                translated = true;
                return SYMBOL_KEYS[index];
            }
            if (keyCode == KeyEvent.KEYCODE_UNKNOWN && c > 0) {
                // Text without a key (IME): letters by their character, capitals with SHIFT
                if (c >= 'a' && c <= 'z') return Character.toUpperCase(c);
                if (c >= 'A' && c <= 'Z') {
                    translated = true;
                    return c;
                }
                if (c == ' ') return 32;
                if (c == '\n') return 10;
            }
        }
        return super.convertKeyCode(keyCode);
    }

    @Override
    public Boolean isRepeat() {
        return unshifted ? Boolean.FALSE : super.isRepeat();
    }
}
