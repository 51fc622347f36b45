// Stand-in for the emulator engine's disk image (jemu.system.cpc.CPCDiscImage), which is not part of this project.
// It holds the bytes of a DSK or extended DSK image, recognises them by their header and reads the
// directory from them.
package jemu.system.cpc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import jemu.core.device.floppy.Disc;

/**
 * A disk image in the DSK format: a 256-byte disk information block, then a 256-byte track
 * information block and the sector data for each track.
 */
public class CPCDiscImage extends Disc {
    private static final String STANDARD = "MV - CPC";
    private static final String EXTENDED = "EXTENDED CPC DSK File";
    /** Directory entries fill the first four 512-byte sectors of the directory track. */
    private static final int DIRECTORY_SECTORS = 4;

    public final byte[] data;

    public CPCDiscImage(String name, byte[] data) {
        super(name);
        this.data = data;
    }

    public static boolean isValid(byte[] data) {
        return startsWith(data, STANDARD) || startsWith(data, EXTENDED);
    }

    private static boolean startsWith(byte[] data, String header) {
        byte[] bytes = header.getBytes(StandardCharsets.US_ASCII);
        if (data == null || data.length < bytes.length) {
            return false;
        }
        for (int i = 0; i < bytes.length; i++) {
            if (data[i] != bytes[i]) {
                return false;
            }
        }
        return true;
    }

    public void saveImage(File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /**
     * Lists the files of the disk in directory order. A read-only file ends with '&lt;', a system
     * file with '&gt;', a file that is both with "&lt;&gt;".
     *
     * @return the file names, or null when the directory can't be read
     */
    public String[] getDir() {
        try {
            byte[] directory = readDirectory();
            if (directory == null) {
                return null;
            }
            Map<String, String> files = new LinkedHashMap<>();
            for (int entry = 0; entry + 32 <= directory.length; entry += 32) {
                int user = directory[entry] & 0xff;
                if (user > 15) {  // 0xE5: free entry
                    continue;
                }
                String name = text(directory, entry + 1, 8);
                String extension = text(directory, entry + 9, 3);
                if (name == null || extension == null || name.isEmpty()) {
                    continue;
                }
                boolean readOnly = (directory[entry + 9] & 0x80) != 0;
                boolean system = (directory[entry + 10] & 0x80) != 0;
                // A file over 16 kB has one entry per extent: it is listed once.
                files.putIfAbsent(extension.isEmpty() ? name : name + "." + extension,
                        (readOnly ? "<" : "") + (system ? ">" : ""));
            }
            ArrayList<String> names = new ArrayList<>(files.size());
            for (Map.Entry<String, String> file : files.entrySet()) {
                names.add(file.getKey() + file.getValue());
            }
            return names.toArray(new String[0]);
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * @return the file a disk boots: its first BASIC program, else its first binary, else null
     */
    public String getBootProgram() {
        String[] dir = getDir();
        if (dir == null) {
            return null;
        }
        for (String extension : new String[] { ".BAS", ".BIN" }) {
            for (String file : dir) {
                String name = file.replace("<", "").replace(">", "");
                if (name.endsWith(extension)) {
                    return name;
                }
            }
        }
        return null;
    }

    /** 7-bit text with trailing blanks removed, or null if it holds control characters. */
    private static String text(byte[] bytes, int offset, int length) {
        StringBuilder text = new StringBuilder(length);
        for (int i = offset; i < offset + length; i++) {
            char c = (char) (bytes[i] & 0x7f);
            if (c < ' ') {
                return null;
            }
            text.append(c);
        }
        return text.toString().trim();
    }

    private boolean isExtended() {
        return startsWith(data, EXTENDED);
    }

    private int sides() {
        return Math.max(1, data[0x31] & 0xff);
    }

    /** Offset of the track information block of a track of side 0, or -1 if it is not there. */
    private int trackOffset(int track) {
        int index = track * sides();
        if (index >= (data[0x30] & 0xff) * sides()) {
            return -1;
        }
        int offset = 0x100;
        if (isExtended()) {
            for (int i = 0; i < index; i++) {
                offset += (data[0x34 + i] & 0xff) * 0x100;
            }
            if (data[0x34 + index] == 0) {  // unformatted track
                return -1;
            }
        } else {
            offset += index * ((data[0x32] & 0xff) | (data[0x33] & 0xff) << 8);
        }
        return offset + 12 <= data.length && startsWithAt(offset, "Track-Info") ? offset : -1;
    }

    private boolean startsWithAt(int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            if (data[offset + i] != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The format is told by the sector numbers of the first track: 0xC1.. data format (directory
     * on track 0), 0x41.. system format (track 2), else IBM format (track 1).
     */
    private byte[] readDirectory() {
        int first = trackOffset(0);
        if (first < 0) {
            return null;
        }
        int lowest = 0x100;
        for (int sector = 0; sector < (data[first + 0x15] & 0xff); sector++) {
            lowest = Math.min(lowest, data[first + 0x18 + sector * 8 + 2] & 0xff);
        }
        int track, firstSector;
        if ((lowest & 0xc0) == 0xc0) {
            track = 0;
            firstSector = 0xc1;
        } else if ((lowest & 0xc0) == 0x40) {
            track = 2;
            firstSector = 0x41;
        } else {
            track = 1;
            firstSector = 0x01;
        }
        int offset = trackOffset(track);
        if (offset < 0) {
            return null;
        }
        byte[] directory = new byte[DIRECTORY_SECTORS * 512];
        int length = 0;
        for (int id = firstSector; id < firstSector + DIRECTORY_SECTORS; id++) {
            int size = sectorSize(offset, id);
            int at = sectorOffset(offset, id);
            if (at < 0) {
                break;
            }
            int copied = Math.min(Math.min(size, 512), data.length - at);
            System.arraycopy(data, at, directory, length, copied);
            length += copied;
        }
        if (length == 0) {
            return null;
        }
        byte[] read = new byte[length];
        System.arraycopy(directory, 0, read, 0, length);
        return read;
    }

    /** Size of the sector with the given number, in the track at the given offset. */
    private int sectorSize(int track, int id) {
        int count = data[track + 0x15] & 0xff;
        for (int sector = 0; sector < count; sector++) {
            int info = track + 0x18 + sector * 8;
            if ((data[info + 2] & 0xff) == id) {
                return sizeOf(track, info);
            }
        }
        return 0;
    }

    private int sizeOf(int track, int info) {
        if (isExtended()) {
            int length = (data[info + 6] & 0xff) | (data[info + 7] & 0xff) << 8;
            if (length != 0) {
                return length;
            }
            return 128 << (data[info + 3] & 0x07);
        }
        return 128 << (data[track + 0x14] & 0x07);
    }

    /** Offset of the data of the sector with the given number, or -1 if it is not on the track. */
    private int sectorOffset(int track, int id) {
        int count = data[track + 0x15] & 0xff;
        int offset = track + 0x100;
        for (int sector = 0; sector < count; sector++) {
            int info = track + 0x18 + sector * 8;
            if ((data[info + 2] & 0xff) == id) {
                return offset < data.length ? offset : -1;
            }
            offset += sizeOf(track, info);
        }
        return -1;
    }
}
