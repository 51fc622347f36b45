// Stand-in for the emulator engine's sample sound output (jemu.core.device.sound.SunAudio2), which is not part of this project: it keeps the buffer size and format; subclasses do the output.
package jemu.core.device.sound;

/**
 * A sound output taking one stereo sample at a time.
 */
public class SunAudio2 extends SoundPlayer2 {
    /** Samples per buffer. */
    public int samples;
    public boolean stereo;
    /** Sample format: 0 u-law, 2 unsigned 8-bit. */
    public int format;

    public SunAudio2(int samples, boolean stereo) {
        this.samples = samples;
        this.stereo = stereo;
    }

    public void init() {
    }

    public void play() {
    }

    public void stop() {
    }

    public void dispose() {
    }

    public void resync(int delay) {
    }

    public void writeStereo(int left, int right) {
    }

    public long getCount() {
        return 0;
    }

    public long getDeviation() {
        return 0;
    }

    public int getSampleRate() {
        return 0;
    }
}
