// Stand-in for the emulator engine's file name helper (jemu.core.device.internalfilesystem.FileNameUtil), which is not part of this project.
package jemu.core.device.internalfilesystem;

/**
 * File name helpers.
 */
public class FileNameUtil {

    /**
     * Cuts a name between two positions; a negative end counts back from the end of the name, so
     * <code>strip("GAME.BAS<>", -2, 0)</code> gives "GAME.BAS".
     */
    public static String strip(String name, int end, int start) {
        return name.substring(start, end < 0 ? name.length() + end : end);
    }
}
