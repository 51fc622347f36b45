// Stand-in for the emulator engine's tape file converter (jemu.core.device.tape.CDT2WAV), which is not part of this project: it recognises a CDT tape image by its header.
package jemu.core.device.tape;

import java.nio.charset.StandardCharsets;

/**
 * CDT (TZX) tape images.
 */
public class CDT2WAV {
    private static final byte[] SIGNATURE = "ZXTape!".getBytes(StandardCharsets.US_ASCII);

    /**
     * @return true when the bytes start with the tape header: "ZXTape!" and the end-of-text byte 0x1A
     */
    public static boolean isValid(byte[] data) {
        if (data == null || data.length < SIGNATURE.length + 1) {
            return false;
        }
        for (int i = 0; i < SIGNATURE.length; i++) {
            if (data[i] != SIGNATURE[i]) {
                return false;
            }
        }
        return data[SIGNATURE.length] == 0x1A;
    }
}
