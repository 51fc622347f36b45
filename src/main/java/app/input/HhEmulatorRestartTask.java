/*
 * Resets and then starts the computer of the shared emulator, creating the emulator if needed; any
 * exception is logged instead of escaping run.
 */
package app.input;

import cyrovio.azimuth.Emulator;
import cyrovio.azimuth.ui.emu.EmulatorFragment;

/**
 * Restarts the emulated computer.
 */
public final class HhEmulatorRestartTask implements Runnable {

	/** @see Runnable#run() */
	@Override
	public void run() {
        try {
            Emulator emulator = Emulator.getOrCreate();
        	emulator.computer.reset();
        	emulator.computer.start();
        } catch (Exception e) {
        	EmulatorFragment.logger.e(e);
        }
	}

}
