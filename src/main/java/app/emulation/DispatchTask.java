/*
 * Runs one of two jobs, chosen by kind. Kind 0 treats the target as an emulator: it reloads the
 * configured disk A, disk B and tape images and then starts the machine, with audio switched off
 * while loading. Any other kind treats the target as a fling view. It re-posts the view's own
 * flingRunnable every 100 ms until two polls see the same scroll offset, then turns keyboard
 * stickiness off.
 */
package app.emulation;

import android.net.Uri;

import java.net.MalformedURLException;

import jemu.settings.Settings;
import jemu.ui.Switches;

import app.input.CpcKeyboardFragment;
import cyrovio.azimuth.App;
import cyrovio.azimuth.Emulator;
import cyrovio.azimuth.util.ui.HorizontalFlingView;

public final class DispatchTask implements Runnable {

    /**
     * Selects the branch in run: 0 for emulator start-up, anything else for fling polling. The
     * target must have the matching type, or the cast fails.
     */
    public final int kind;
    public final Object target;

    public DispatchTask(Object data, int kind) {
        this.kind = kind;
        this.target = data;
    }

    @Override
    public final void run() {
        switch(kind) {
            // load autostart disk image files
            // and start emulator
        case 0:
            Emulator emulator = (Emulator) target;

            // The audio switch is saved and zeroed so image loading runs silent; it is put back
            // just before the machine starts.
            int audioEnabler = Switches.audioenabler;
            Switches.audioenabler = 0;

            emulator.computer.reSync();
       
            Settings settings = App.getSettings();
            if(Settings.autostartDisk != null) {
               Switches.content[1] = settings.get("displayname_A", null);
                try {
                    // Drive index 0 is disc A, 1 is disc B and -1 is the tape; the object returned
                    // by loadUri is booted at once.
                    emulator.loadUri(Uri.parse(Settings.autostartDisk), 0, false).boot(null);
                } catch (MalformedURLException e) {
                    // On a malformed URI or any other failure, the stored image setting is cleared
                    // and a warning logged, and the remaining images are still tried.
                    settings.set("image_A", (String) null);
                    Emulator.log.w(e);
                } catch (Exception e) {
                    settings.set("image_A", (String) null);
                    Emulator.log.w(new StringBuilder("Failed to load A: ")
                            .append(e.getMessage()).toString());
                }
            }
            if(Settings.discb != null) {
                Switches.content[2] = App.getSettings().get("displayname_B", null);
                try {
                    emulator.loadUri(Uri.parse(Settings.discb), 1, false).boot(null);
                } catch (MalformedURLException e) {
                    settings.set("image_B", (String) null);
                    Emulator.log.w(e);
                } catch (Exception e) {
                    settings.set("image_B", (String) null);
                    Emulator.log.w(new StringBuilder("Failed to load B: ")
                            .append(e.getMessage()).toString());
                }
            }
            if(Settings.tape != null) {
                Switches.content[0] = App.getSettings().get("displayname_tape", null);
                try {
                    // Index -1 sends this image to the tape rather than a disc drive.
                    emulator.loadUri(Uri.parse(Settings.tape), -1, false).boot(null);
                } catch (MalformedURLException e) {
                    settings.set("image_tape", (String) null);
                    Emulator.log.w(e);
                } catch (Exception e) {
                    settings.set("image_tape", (String) null);
                    Emulator.log.w(new StringBuilder("Failed to load tape: ")
                            .append(e.getMessage()).toString());
                }
            }
                
            // Restored before start so the running machine uses the caller's original audio
            // setting.
            Switches.audioenabler = audioEnabler;
            emulator.computer.start();
            return;
            
        // keep polling while the view is still scrolling;
        // stop once the position has settled
        default:
            // Any kind other than 0 lands here, so its target must be a HorizontalFlingView.
            HorizontalFlingView flingView = (HorizontalFlingView) target;

            int activeOffset = flingView.getScrollX();

            // Example: stored offset 240 and scrollX 300 differ, so 300 is stored and another
            // check is posted 100 ms later. If that check sees 300 again, polling ends.
            if (flingView.scrollOffset - activeOffset != 0) {
                flingView.scrollOffset = flingView.getScrollX();
                flingView.postDelayed(flingView.flingRunnable, 100);
            } else {
                // Once the position has settled, stickiness is turned off and any pending repost
                // of the runnable is dropped.
                CpcKeyboardFragment.setSticky(false);
                flingView.removeCallbacks(flingView.flingRunnable);
            }
            return;
        }
    }
}
