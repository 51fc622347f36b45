// Stand-in for the emulator engine's disc in a drive (jemu.core.device.floppy), which is not part of this project: the disc type that Drive.getDisc returns.
package jemu.core.device.floppy;

/**
 * A disc put into a drive. A disc with no name can't be written back.
 */
public class Disc {
    private final String name;

    public Disc(String name) {
        this.name = name;
    }

    /**
     * @return the name the disc is saved under, or null for a read-only disc
     */
    public String getName() {
        return name;
    }
}
