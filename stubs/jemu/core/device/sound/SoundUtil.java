// Stand-in for the emulator engine's sound helpers (jemu.core.device.sound.SoundUtil), which is not part of this project: u-law to unsigned 8-bit sample conversion.
package jemu.core.device.sound;

/**
 * Sample format conversions.
 */
public class SoundUtil {

    /**
     * Decodes a G.711 u-law byte and returns it as an unsigned 8-bit sample (0x80 is silence).
     */
    public static byte ulawToUPCM8(byte ulaw) {
        int u = ~ulaw & 0xff;
        int exponent = (u >> 4) & 0x07;
        int linear = (((u & 0x0f) << 3) + 0x84) << exponent;
        linear -= 0x84;
        if ((u & 0x80) != 0) {
            linear = -linear;
        }
        return (byte) ((linear >> 8) + 0x80);
    }
}
