package cyrovio.azimuth;

import android.app.UiModeManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUIModeManager;

/**
 * The host's part: a device's UiModeManager reports the mode type of its configuration, so a run
 * with Robolectric's "television" qualifier is a TV (Robolectric's own reports "undefined").
 */
@Implements(UiModeManager.class)
public class TelevisionUiMode extends ShadowUIModeManager {

    @Implementation
    @Override
    protected int getCurrentModeType() {
        return Resources.getSystem().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
    }
}
