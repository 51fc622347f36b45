/*
 * Launches the app with a MAIN intent, once as a handheld and once under the television qualifier,
 * and checks which activity and home fragment the start path ends on. Both tests then share
 * assertFramesRendered, which lets the activity run and requires a live emulator and a drawn
 * frame. tearDown destroys the emulator after each test.
 */
package cyrovio.azimuth;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import cyrovio.azimuth.ui.HandheldActivity;
import cyrovio.azimuth.ui.TvActivity;
import cyrovio.azimuth.ui.emu.EmulatorFragment;
import cyrovio.azimuth.ui.emu.HhEmulatorFragment;
import cyrovio.azimuth.ui.emu.TvEmulatorFragment;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app starts: the splash leads to the home screen, and the stand-in machine renders frames. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        // Drops the emulator the test built, so its state is not left for the next test.
        Emulator.destroy();
    }

    @Test
    public void splashLeadsToHandheldHomeWhereTheEmulatorRendersFrames() {
        Activity activity = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(activity instanceof HandheldActivity);
        EmulatorFragment home = (EmulatorFragment) App.getCurrentFragment((FragmentActivity) activity);
        assertTrue(home instanceof HhEmulatorFragment);
        assertFramesRendered(activity, home);
    }

    @Test
    @Config(qualifiers = "television")
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void onATelevisionTheSplashLeadsToTvActivity() {
        // Called before the launch so the start path already sees a television; with
        // LazyApplication on, the application is only created once the test first asks for it.
        AppHost.asTelevision();
        Activity activity = AppHost.launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(activity instanceof TvActivity);
        EmulatorFragment home = (EmulatorFragment) App.getCurrentFragment((FragmentActivity) activity);
        assertTrue(home instanceof TvEmulatorFragment);
        assertFramesRendered(activity, home);
    }

    private static void assertFramesRendered(Activity activity, EmulatorFragment home) {
        // Lets the activity run before the frame is read, so rendering has had time to happen.
        AppHost.run(activity, 1000);
        assertNotNull(Emulator.current());
        // Emulator.renderFrame copies the machine's screen into the fragment's frame.
        int[] frame = home.availableFrame;
        assertNotNull(frame);
        // frame.length / 2 picks the middle pixel, e.g. index 50 of a 100-pixel frame; a zero
        // there fails the test.
        assertNotEquals(0, frame[frame.length / 2]);
    }
}
