// Stand-in for the emulator engine's sound output helpers (jemu.core.device.sound.JavaSound), which is not part of this project: audio attributes and the write of a full buffer.
package jemu.core.device.sound;

import android.media.AudioAttributes;
import android.media.AudioTrack;

/**
 * Shared helpers of the sound outputs.
 */
public class JavaSound {
    public static final AudioAttributes AUDIO_ATTRIBUTES = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build();

    /**
     * Reads an int as an unsigned 32-bit value.
     */
    public static long toUnsignedLong(int value) {
        return value & 0xffffffffL;
    }

    /**
     * Hands a full buffer to the track, which is started first; nothing is written while not
     * playing.
     */
    public static void flush(AudioTrack line, byte[] data, boolean play) {
        if (!play) {
            return;
        }
        if (line.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            line.play();
        }
        line.write(data, 0, data.length, AudioTrack.WRITE_NON_BLOCKING);
    }
}
