/*
 * Maps a host key event to a computer key code in three steps. Printable symbols are matched
 * against the computer's key labels and shifted symbols, setting unshifted or shifted as needed.
 * For events with no key code, letters, space and newline go by their character. Everything else
 * falls to the superclass conversion. shiftState then lets unshifted override the superclass
 * answer with a released SHIFT.
 */
package keys;

import android.view.KeyEvent;

import androidx.annotation.Keep;

import app.emulation.CpcKeyboard;
import cyrovio.azimuth.util.TranslatedKeyEvent;

/**
 * Key event read by the host keyboard's layout: a symbol goes to the computer's key that carries
 * it, with SHIFT pressed or released as that key needs, whatever keys the host needed for it.
 * Other keys keep their place (see {@link TranslatedKeyEvent#convertKeyCode(int)}).
 */
public class HostKeyEvent extends TranslatedKeyEvent {

    /**
     * Set while the constructor runs when the key was found by its character and needs no SHIFT,
     * although the host event holds it.
     */
    public boolean unshifted;

    @Keep
    public HostKeyEvent(KeyEvent event, boolean tvKeyboard) {
        super(event, tvKeyboard);
    }

    @Override
    public int convertKeyCode(int keyCode) {
        // With no wrapped event there is no character to read, so only the superclass conversion
        // applies.
        if (keyEvent != null) {
            String characters = keyEvent.getCharacters();
            // An ACTION_MULTIPLE event carrying one character is read by that character; any other
            // event uses the character the layout gives with its pressed modifiers.
            int c = keyEvent.getAction() == KeyEvent.ACTION_MULTIPLE && characters != null && characters.length() == 1
                    ? characters.charAt(0) : keyEvent.getUnicodeChar();
            // Symbols by the key of the computer that carries them, without or with SHIFT
            for (int i = 0; c > ' ' && !Character.isLetter(c) && i < CpcKeyboard.keyCodes.length; i++) {
                // At each index the unshifted label is tested before the shifted symbol, so a key
                // whose label is the character wins. If the host needed SHIFT for it, unshifted
                // makes shiftState report SHIFT released.
                if (CpcKeyboard.LABELS[i].length() == 1 && CpcKeyboard.LABELS[i].charAt(0) == c) {
                    unshifted = keyEvent.isShiftPressed();
                    return CpcKeyboard.keyCodes[i];
                }
                // SHIFTED is read at every index of keyCodes, so it must be at least as long as
                // keyCodes.
                if (CpcKeyboard.SHIFTED.charAt(i) == c) {
                    shifted = true;
                    return CpcKeyboard.keyCodes[i];
                }
            }
            if (keyCode == KeyEvent.KEYCODE_UNKNOWN && c > 0) {
                // Text without a key (IME): letters by their character, capitals with SHIFT
                if (c >= 'a' && c <= 'z') return Character.toUpperCase(c);
                if (c >= 'A' && c <= 'Z') {
                    shifted = true;
                    return c;
                }
                if (c == ' ') return 32;
                if (c == '\n') return 10;
            }
        }
        return super.convertKeyCode(keyCode);
    }

    @Override
    public Boolean shiftState() {
        // Boolean.FALSE forces SHIFT released on the computer even though the host event holds it;
        // otherwise the superclass's answer stands.
        return unshifted ? Boolean.FALSE : super.shiftState();
    }
}
