package shellscratch;

import android.os.Looper;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceFragmentCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import java.time.Duration;
import cyrovio.azimuth.*;
import cyrovio.azimuth.ui.TvActivity;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class ShellScratchTest {
    @Test public void tvAbout() {
        TvActivity a = Robolectric.buildActivity(TvActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Navigation.findNavController(a, R.id.nav_host_fragment).navigate(R.id.nav_about);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PreferenceFragmentCompat about = (PreferenceFragmentCompat) App.getCurrentFragment(a);
        android.view.View v = about.getView();
        System.out.println("ABOUT tv=" + App.getInstance().isTelevision + " density=" + App.getInstance().density + " view=" + v + " parent=" + v.getParent() + " pad=" + v.getPaddingLeft() + " width=" + v.getWidth());
        Emulator.destroy();
    }
}
