package app.emulation;

import cyrovio.azimuth.Emulator;

public final class DeviceSlotTask implements Runnable {

    public final Emulator emulator;
    public final int slot;

    public DeviceSlotTask(Emulator emulator, int slot) {
        this.emulator = emulator;
        this.slot = slot;
    }

    @Override
    public final void run() {
        // EjectSource is an inner class, so it is created through the emulator it belongs to.
        emulator.new EjectSource(slot).boot(null);
    }
}
