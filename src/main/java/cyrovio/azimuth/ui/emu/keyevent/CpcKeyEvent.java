/*
 * Maps Android key codes to the emulator's codes for the CPC layout. A fixed set of keys get their
 * own codes, and every other key falls back to TranslatedI18nKeyEvent, which may apply the French
 * letter remap before the generic translation.
 */
package cyrovio.azimuth.ui.emu.keyevent;

import android.view.KeyEvent;

import androidx.annotation.Keep;

public class CpcKeyEvent
        extends TranslatedI18nKeyEvent {

    @Keep
    public CpcKeyEvent(KeyEvent event, boolean tvKeyboard) {
        super(event, tvKeyboard);
    }

    @Override
    public final int convertKeyCode(int keyCode) {
        // substitutions to compensate CPC layout
        switch (keyCode) {

            case KeyEvent.KEYCODE_ALT_LEFT:
                return 12;

            case KeyEvent.KEYCODE_GRAVE:
                return 92;

            // F10 and numpad 0 give the same code, as do numpad dot and numpad comma below, so
            // whatever receives the result cannot tell these pairs apart.
            case KeyEvent.KEYCODE_F10:
            case KeyEvent.KEYCODE_NUMPAD_0:
                return 123;

            case KeyEvent.KEYCODE_EQUALS:
                return 61;

            case KeyEvent.KEYCODE_LEFT_BRACKET:
                return 91;

            case KeyEvent.KEYCODE_RIGHT_BRACKET:
                return 65406;

            case KeyEvent.KEYCODE_BACKSLASH:
                return 93;

            case KeyEvent.KEYCODE_SEMICOLON:
                return 59;

            case KeyEvent.KEYCODE_APOSTROPHE:
                return 222;

            case KeyEvent.KEYCODE_NUMPAD_DOT:
            case KeyEvent.KEYCODE_NUMPAD_COMMA:
                return 110;

            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                return 35;

            default:
                return super.convertKeyCode(keyCode);
        }
    }
}
