package scratch;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeSet;

import app.emulation.CpcKeyboard;
import app.input.TvCpcKeyboardFragment;
import cyrovio.azimuth.Emulator;
import cyrovio.azimuth.util.ui.HorizontalFlingView;

@RunWith(RobolectricTestRunner.class)
public class InputScratchTest {
    @Test
    public void sweep() {
        Emulator emulator = Emulator.getOrCreate();
        CpcKeyboard k = emulator.keyboard;
        TvCpcKeyboardFragment f = new TvCpcKeyboardFragment();
        f.scrollView = new HorizontalFlingView(RuntimeEnvironment.getApplication(), null);
        for (int layout : new int[]{2, 0}) {
            k.layoutType = layout;
            k.focusKey = 0; k.focusRow = 0; k.focusColumn = layout == 2 ? 1 : 0;
            TreeSet<Integer> reached = new TreeSet<>();
            StringBuilder trace = new StringBuilder();
            for (int row = 0; row < 5; row++) {
                for (int code : new int[]{KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT}) {
                    for (int i = 0; i < 20; i++) {
                        f.onKey(null, code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
                        reached.add(k.focusKey);
                        trace.append(CpcKeyboard.LABELS[k.focusKey]).append(' ');
                    }
                    trace.append('\n');
                }
                f.onKey(null, KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            }
            // up the right side
            for (int i = 0; i < 20; i++) {
                f.onKey(null, KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            }
            for (int i = 0; i < 8; i++) {
                f.onKey(null, KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
                reached.add(k.focusKey);
                trace.append("U:").append(CpcKeyboard.LABELS[k.focusKey]).append(k.focusRow).append(',').append(k.focusColumn).append(' ');
                for (int code : new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT}) {
                    f.onKey(null, code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    reached.add(k.focusKey);
                    trace.append(CpcKeyboard.LABELS[k.focusKey]).append(' ');
                }
                trace.append('\n');
            }
            System.out.println("LAYOUT " + layout + " reached " + reached.size() + "\n" + trace);
            for (int i = 0; i < 74; i++) if (!reached.contains(i)) System.out.println("MISSING " + i + " " + CpcKeyboard.LABELS[i]);
        }
        Emulator.destroy();
    }
}
