package cyrovio.azimuth.ui.emu.keyevent;

import android.view.KeyEvent;

import androidx.annotation.Keep;

import keys.HostKeyEvent;

/**
 * Host key event, when using the default Android IME.
 */
public class AndroidImeKeyEvent
        extends HostKeyEvent {

    /**
     * Built for every key event that goes through the default Android IME.
     */
    @Keep
    public AndroidImeKeyEvent(KeyEvent event, boolean tvKeyboard) {
        super(event, tvKeyboard);
    }

    /**
     * Only these IME symbol keys get emulator codes of their own; every other code goes to the
     * HostKeyEvent mapping.
     */
    @Override
    public final int convertKeyCode(int keyCode) {
        // IME symbol keys mapped to the emulator's key codes
        switch (keyCode) {

            case KeyEvent.KEYCODE_STAR:
                shifted = true;
                return 59;

            case KeyEvent.KEYCODE_POUND:
                shifted = true;
                return 51;

            case KeyEvent.KEYCODE_AT:
                return 91;

            case KeyEvent.KEYCODE_PLUS:
                shifted = true;
                return 222;

            // Only a "£" character carried by the event gets its own code; anything else falls
            // through to the default mapping.
            case KeyEvent.KEYCODE_UNKNOWN:
                if (keyEvent != null && "£".equals(keyEvent.getCharacters())) {
                    shifted = true;
                    return 61;
                }
                // fall through...

            default:
                return super.convertKeyCode(keyCode);
        }
    }
}
