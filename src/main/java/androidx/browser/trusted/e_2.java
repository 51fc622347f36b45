package androidx.browser.trusted;

import androidx.fragment.app.Fragment;

import cyrovio.azimuth.Emulator;
import tasks.PostedRunnable;

/**
 * The keyboard task under the name the TV keyboard fragment posts it by.
 */
public class e_2 extends PostedRunnable {

    public e_2(int kind, Fragment fragment, Emulator emulator) {
        super(kind, fragment, emulator);
    }
}
