package app.emulation;

import com.noveogroup.android.log.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

import jemu.system.cpc.GateArray;

import cyrovio.azimuth.Emulator;
import cyrovio.azimuth.util.TranslatedKeyEvent;
import keys.HostKeyEvent;

public final class KeyEventFlushTask extends TimerTask {

    public final Emulator emulator;

    public KeyEventFlushTask(Emulator emulator) {
        super();
        this.emulator = emulator;
    }

    @Override
    public final void run() {
        // The heldKeys map stays locked for the whole pass, so entries cannot be added or removed
        // through this lock while iterating.
        synchronized (emulator.heldKeys) {
            boolean flushRequest = false;
            // A lastEventTime of 0 means idle; it is reset to 0 so the flush happens once per idle
            // period.
            if (HostKeyEvent.lastEventTime != 0
                    && System.currentTimeMillis() - HostKeyEvent.lastEventTime > 3000) {
                // More than 3 seconds since the last key event: flush the keyboard
                HostKeyEvent.lastEventTime = 0;
                flushRequest = true;
            }

            if(flushRequest) emulator.keyboard.flush(true);

            // Release keys that have not been refreshed within the threshold
            long current = System.currentTimeMillis();
            // An entry is stale when its stamp is more than 80 ms old, e.g. stamped at 1000 and
            // checked at 1081.
            final long threshold = 80;
            Iterator<Map.Entry<TranslatedKeyEvent, Long>> iter = emulator.heldKeys.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<TranslatedKeyEvent, Long> next = iter.next();
                if (next.getValue() < current - threshold) {
                    TranslatedKeyEvent key = next.getKey().toKeyUp();
                    if(Emulator.log.isEnabled(Logger.Level.VERBOSE)) Emulator.log.v("Pulling and processing key event " + key);
                    if (key != null) {
                        emulator.handleKeyEvent(key);
                    }

                    // Key 16 is released for every stale entry, even when toKeyUp() gives null.
                    GateArray.cpc.keyReleased(16);

                    iter.remove();
                }
            }
        }
    }
}
