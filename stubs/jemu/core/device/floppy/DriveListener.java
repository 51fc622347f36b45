// Stand-in for the emulator engine's drive listener (jemu.core.device.floppy.DriveListener), which is not part of this project.
package jemu.core.device.floppy;

/**
 * Told when a drive starts or stops working, and when its disc changes.
 */
public interface DriveListener {
    void driveActiveChanged(Drive drive, boolean active);
}
