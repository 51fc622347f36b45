/*
 * Each constant carries a mutable pressed flag, so the state is global to the process. press sets
 * flags by computer key code and releaseAll clears them all; there is no release of a single key.
 */
package keys;

/**
 * Modifier keys of the host keyboard as the last key event saw them.
 */
public enum KeyState {
    SHIFT(16), CTRL(17), CAPSLOCK(20);

    /** The modifier's key code on the computer. */
    public final int keyCode;

    public boolean pressed;

    KeyState(int keyCode) {
        this.keyCode = keyCode;
    }

    /** Marks the modifier with this key code pressed; other codes change nothing. */
    public static void press(int keyCode) {
        // Every constant is checked, so a code that matches none, such as 65, leaves every flag as
        // it was.
        for (KeyState state : values()) {
            if (state.keyCode == keyCode) state.pressed = true;
        }
    }

    public static void releaseAll() {
        for (KeyState state : values()) {
            state.pressed = false;
        }
    }
}
