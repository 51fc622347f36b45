/*
 * Sound effects are loaded from raw resources into one shared SoundPool, and each constant keeps
 * its own load id, stream id and loop flag. init must run first; until then play logs a warning
 * and records no stream. The lifecycle and playback methods are synchronized. release frees the
 * pool and resets every constant, so a later init loads everything again.
 */
package jemu.core.samples;

import android.media.SoundPool;

import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.TelemetryLoggerManager;

import jemu.core.device.sound.JavaSound;

import cyrovio.azimuth.App;
import cyrovio.azimuth.R;

public enum Samples {

	EJECT(R.raw.eject),
	INSERT(R.raw.insert),
	MOTOR(R.raw.motor),
	SEEK(R.raw.seek_forward_long),
	SEEKBACK(R.raw.seek_back_long),
	TRACK(R.raw.seek_forward_very_short),
	TRACKBACK(R.raw.seek_back_very_short),
	RELAIS(R.raw.relon),
	RELAISOFF(R.raw.reloff),
	TAPEMOTOR(R.raw.tapemotor),
	TAPESTOP(R.raw.tapestop),
	TAPEINSERT(R.raw.tapeinsert),
	/**
	 * Constants with resource 0 are never loaded, and play and stop return at once for them.
	 */
	CORRUPT(0),
	CORRUPTED(0);

	private static final Logger logger = TelemetryLoggerManager.getLogger();

	private static final int ID_NONE = 0;
	private static final int MAX_STREAMS = 3;

	private static SoundPool soundPool = null;

	private final int resource;

	private int loadId = ID_NONE;
	private int playingId = ID_NONE;

	private boolean looping = false;

	Samples(int resource) {
		this.resource = resource;
	}

	public static synchronized void init() {
		if (soundPool == null) {
			soundPool = new SoundPool.Builder()
					.setAudioAttributes(JavaSound.AUDIO_ATTRIBUTES)
					.setMaxStreams(MAX_STREAMS)
					.build();
		}
		for (Samples sample : Samples.values()) {
			// Samples that already have a load id are skipped, so a second init before release
			// loads nothing again.
			if (sample.resource != 0 && sample.loadId == ID_NONE) {
				sample.loadId = soundPool.load(App.getInstance(), sample.resource, 1);
			}
		}
	}

	public static synchronized void release() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		for (Samples sample : Samples.values()) {
			sample.loadId = ID_NONE;
			sample.playingId = ID_NONE;
			sample.looping = false;
		}
	}

	public static synchronized void suspend() {
		for (Samples sample : values()) {
			sample.stop();
		}
	}

	/**
	 * The loop value follows SoundPool: 0 plays once and -1 repeats until stopped. A stream id of
	 * 0 from SoundPool counts as not playing.
	 */
	private void play(int loop) {
		if (resource == 0) {
			return;
		}
		if (soundPool != null) {
			playingId = soundPool.play(loadId, 1.0f, 1.0f, 0, loop, 1.0f);
		} else {
			logger.w(this + " not yet ready to play");
			playingId = ID_NONE;
		}
		if (logger.isEnabled(Logger.Level.VERBOSE) && playingId != ID_NONE) {
			logger.v(this + (loop == 0 ? ": playing id=" : ": looping id=") + playingId);
		}
	}

	public synchronized void play() {
		play(0);
	}

	public synchronized void loop() {
		play(-1);
		if (playingId != ID_NONE) {
			looping = true;
		}
	}

	/**
	 * Skips play while looping is set, so repeated calls keep one loop running; the flag clears
	 * only in stop or release.
	 */
	public synchronized void loopIfNotLooping() {
		if (!looping) {
			play(-1);
		}
		if (playingId != ID_NONE) {
			looping = true;
		}
	}

	public synchronized void stop() {
		if (resource == 0 || playingId == ID_NONE) {
			return;
		}
		if (soundPool != null) {
			soundPool.stop(playingId);
		} else {
			logger.w(this + " not yet ready to stop");
		}
		if (logger.isEnabled(Logger.Level.VERBOSE)) {
			logger.v(this + ": off id=" + playingId);
		}
		playingId = ID_NONE;
		looping = false;
	}
}
