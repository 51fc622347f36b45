package jemu.core.device.sound;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.noveogroup.android.log.Logger;

import java.util.Arrays;

import cyrovio.azimuth.App;

/**
 * Sound output for the second PSG (YM 2).
 */
public class JavaSound2 extends SunAudio2 {
    public static final int SAMPLE_RATE = 44100;
    /** The audio track that plays the sound. */
    public AudioTrack line;
    /** The internal buffer. */
    public byte[] data;
    /** The internal offset of the buffer. */
    public int offset = 0;
    /** 2 if we are in stereo, 1 if mono. */
    public int channels;
    /** Mute the sound. */
    public static boolean muted;
    /** Play the sound. */
    private boolean play = false;
    /** The sample rate. */
    public int rate;
    /** The playback head position at the last resync. */
    public long startCount;

    public JavaSound2(int samples, boolean stereo) {
        super(samples, stereo);
    }

    public void clear() {
        if (data == null) {
            return;
        }
        // 0x80 is the midpoint of unsigned 8-bit PCM, so this fills the buffer with silence.
        Arrays.fill(data, (byte) 0x80);
    }

    @Override
    public void dispose() {
        line.release();
        play = false;
    }

    @Override
    public long getCount() {
        // Without a usable track, wall-clock milliseconds are returned instead of a frame count.
        if (line.getState() == AudioTrack.STATE_UNINITIALIZED) {
            return System.currentTimeMillis();
        }
        try {
            // The head position is an unsigned 32-bit frame count, so widening keeps it rising
            // past Integer.MAX_VALUE; the result never drops below zero.
            return Math.max(0L, JavaSound.toUnsignedLong(line.getPlaybackHeadPosition()) - startCount - 100);
        } catch (Exception e) {
            SoundPlayer2.logger.e(e);
            return System.currentTimeMillis();
        }
    }

    @Override
    public void init() {
        SoundPlayer2.logger.i("Samplerate is 44100hz");
        AudioFormat af = new AudioFormat.Builder().setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).setEncoding(AudioFormat.ENCODING_PCM_8BIT).setSampleRate(SAMPLE_RATE).build();
        // 8-bit unsigned PCM
        format = 2;
        channels = stereo ? 2 : 1;
        data = new byte[samples * channels];
        try {
            // A repeated init releases the previous track before building a new one; a track
            // that dispose already released is only replaced.
            if (line != null && line.getState() == AudioTrack.STATE_INITIALIZED) {
                line.stop();
                line.flush();
                line.release();
            }
            line = new AudioTrack(JavaSound.AUDIO_ATTRIBUTES, af, data.length * 2, AudioTrack.MODE_STREAM, App.getInstance().audioSessionId);
            play();
            SoundPlayer2.logger.i("Line for PSG YM 2 started!");
        } catch (Exception e) {
            e.printStackTrace();
        }
        SoundPlayer2.logger.i("JavaSound2: " + samples + " x " + channels);
        clear();
        resync(0);
    }

    @Override
    public void play() {
        resync(0);
        play = true;
    }

    @Override
    public void resync(int delay) {
        line.flush();
        Arrays.fill(data, (byte) 0x80);
        // The delay in milliseconds becomes frames, e.g. 50 ms gives 50 * 44100 / 1000 = 2205; the
        // long cast keeps the product from overflowing.
        startCount = line.getState() == AudioTrack.STATE_UNINITIALIZED ? 0 :
                JavaSound.toUnsignedLong(line.getPlaybackHeadPosition()) + delay * (long) SAMPLE_RATE / 1000;
        // prefill the track with a tenth of a second of silence
        for (int left = channels * 4410; left > 0; ) {
            // Silence is written in chunks no larger than the buffer; in stereo, 8820 bytes are
            // 4410 frames.
            int chunk = Integer.min(data.length, left);
            line.write(data, 0, chunk, AudioTrack.WRITE_NON_BLOCKING);
            left -= chunk;
        }
        if (SoundPlayer2.logger.isEnabled(Logger.Level.VERBOSE)) {
            SoundPlayer2.logger.v("resync2: start=" + startCount);
        }
    }

    @Override
    public void stop() {
        line.stop();
        play = false;
    }

    @Override
    public void writeStereo(int left, int right) {
        // Flipping the top bit turns a signed sample into unsigned 8-bit PCM.
        int unsignedLeft = left ^ 0x80;
        int unsignedRight = right ^ 0x80;
        switch (format) {
            case 0 -> {
                data[offset] = SoundUtil.ulawToUPCM8((byte) unsignedLeft);
                data[offset + 1] = SoundUtil.ulawToUPCM8((byte) unsignedRight);
            }
            case 2 -> {
                data[offset] = (byte) unsignedLeft;
                data[offset + 1] = (byte) unsignedRight;
            }
        }
        if (muted) {
            // 0x80 is silence in unsigned 8-bit PCM.
            data[offset] = (byte) 0x80;
            data[offset + 1] = (byte) 0x80;
        }
        offset = offset + 2;
        // Each call writes two bytes; the full buffer is then passed to the track and refilled
        // from the start.
        if (offset == data.length) {
            offset = 0;
            JavaSound.flush(line, data, play);
        }
    }

    @Override
    public long getDeviation() {
        // 4410 frames is a tenth of a second at 44100 Hz.
        return 4410;
    }

    @Override
    public int getSampleRate() {
        return SAMPLE_RATE;
    }
}
