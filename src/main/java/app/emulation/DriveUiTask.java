/*
 * Refreshes the emulator screen's drive indicators: it builds a state for drives 0 and 1 from the
 * computer, hands each to the fragment, then updates the tape display.
 */
package app.emulation;

import androidx.fragment.app.Fragment;

import cyrovio.azimuth.Emulator;
import cyrovio.azimuth.ui.emu.EmulatorFragment;

public final class DriveUiTask implements Runnable{

    public final Emulator emulator;
    public final Fragment fragment;

    public DriveUiTask(Emulator emulator, Fragment fragment) {
        this.emulator = emulator;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // The stored fragment must be an EmulatorFragment or this cast throws.
        EmulatorFragment fragment = (EmulatorFragment) this.fragment;
        for (int index = 0; index < 2; index++) fragment.updateDrive(index,
            Emulator.DriveState.fromDriveIndex(emulator.computer, index)
        );

        emulator.computer.updateTapeUi();
    }
}
