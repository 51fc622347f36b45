/*
 * Adds a French-only step to key translation: with language "fr", letter keys are remapped by
 * position, and every other key goes to TranslatedKeyEvent unchanged.
 */
package cyrovio.azimuth.ui.emu.keyevent;

import android.view.KeyEvent;

import androidx.annotation.Keep;

import jemu.settings.Settings;

import cyrovio.azimuth.util.TranslatedKeyEvent;

public class TranslatedI18nKeyEvent
        extends TranslatedKeyEvent {

    @Override
    public int convertKeyCode(int keycode) {
        if ("fr".equals(Settings.language)) {
            if (keycode >= KeyEvent.KEYCODE_A && keycode <= KeyEvent.KEYCODE_Z) {
                // AZERTY => QWERTY
                String qwerty = "QWERTYUIOPASDFGHJKL;ZXCVBN";
                String azerty = "AZERTYUIOPQSDFGHJKLMWXCVBN";
                // Both strings hold each letter once, so indexOf never misses. For example,
                // KEYCODE_A finds index 0 and returns 'Q' (81), and KEYCODE_M finds index 19 and
                // returns ';'. The result is a character value, not a KeyEvent code.
                int i = azerty.indexOf('A' + (keycode - KeyEvent.KEYCODE_A));
                return qwerty.charAt(i);
            }
        }
        return super.convertKeyCode(keycode);
    }
    
    @Keep
    public TranslatedI18nKeyEvent(KeyEvent event, boolean tvKeyboard) {
        super(event, tvKeyboard);
    }

}
