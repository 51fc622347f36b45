// Stand-in for the emulator engine's floppy drive (jemu.core.device.floppy.Drive), which is not part of this project: it holds a disc, reports activity to its listener and plays the drive sounds.
package jemu.core.device.floppy;

import jemu.core.device.Device;
import jemu.core.samples.Samples;
import jemu.settings.Settings;

/**
 * A floppy drive holding at most one disc.
 */
public class Drive extends Device {
    private DriveListener listener;
    private Disc disc;
    /** Frames left before the motor stops. */
    private int activeFrames;

    public Drive(String name) {
        super(name);
    }

    public synchronized void setActiveListener(DriveListener listener) {
        this.listener = listener;
    }

    /**
     * Both sides of a disc are held by the one image.
     */
    public synchronized Disc getDisc(int side) {
        return disc;
    }

    public synchronized boolean isActive() {
        return activeFrames > 0;
    }

    public void insert(Disc disc) {
        synchronized (this) {
            this.disc = disc;
        }
        Samples.INSERT.play();
        notifyListener();
    }

    public void eject() {
        synchronized (this) {
            disc = null;
            activeFrames = 0;
        }
        if (Settings.floppySound) {
            Samples.MOTOR.stop();
        }
        Samples.EJECT.play();
        notifyListener();
    }

    /**
     * Runs the motor for the given number of frames, as a read of the disc would.
     */
    public void access(int frames) {
        boolean started;
        synchronized (this) {
            if (disc == null) {
                return;
            }
            started = activeFrames == 0;
            activeFrames = Math.max(activeFrames, frames);
        }
        if (Settings.floppySound) {
            Samples.MOTOR.loopIfNotLooping();
            Samples.SEEK.play();
        }
        if (started) {
            notifyListener();
        }
    }

    /**
     * Called once a frame: stops the motor once its time has run out.
     */
    public void tick() {
        synchronized (this) {
            if (activeFrames == 0 || --activeFrames > 0) {
                return;
            }
        }
        if (Settings.floppySound) {
            Samples.MOTOR.stop();
        }
        notifyListener();
    }

    private void notifyListener() {
        DriveListener listener;
        boolean active;
        synchronized (this) {
            listener = this.listener;
            active = activeFrames > 0;
        }
        if (listener != null) {
            listener.driveActiveChanged(this, active);
        }
    }
}
