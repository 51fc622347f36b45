/*
 * Image view that recalculates the current emulator keyboard's scale factors whenever its own size
 * changes, mapping the view's size onto the keyboard's fixed WIDTH by HEIGHT layout. Both factors
 * are written while holding the keyboard's lock.
 */
package cyrovio.azimuth.ui.emu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.noveogroup.android.log.Logger;

import cyrovio.azimuth.App;
import cyrovio.azimuth.Emulator;

import app.emulation.CpcKeyboard;

@SuppressLint("AppCompatCustomView")
public class CpcKeyboardImageView extends ImageView {

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Adjust the keyboard scale factors to the new size of the image
        var emu = Emulator.current();
        // With no running emulator the method returns before calling super, and nothing is
        // rescaled.
        if (emu == null)
            return;
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (width > 0 && height > 0) {
            synchronized(emu.keyboard) {
                if (CpcKeyboard.logger.isEnabled(Logger.Level.VERBOSE)) {
                    CpcKeyboard.logger.v("Rescaling to %.0fx%.0f", (float) width, (float) height);
                }
                // The size is first converted to density-independent units: for example, 1000 px
                // at density 2.0 is 500, so scaleX becomes WIDTH / 500.
                emu.keyboard.scaleX = CpcKeyboard.WIDTH / (width / App.getInstance().density);
                emu.keyboard.scaleY = CpcKeyboard.HEIGHT / (height / App.getInstance().density);
            }
        }
    }

    public CpcKeyboardImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
