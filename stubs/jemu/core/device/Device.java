// Stand-in for the emulator engine's device base class (jemu.core.device.Device), which is not part of this project: a named part of the machine with a logger.
package jemu.core.device;

import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

/**
 * A named part of the emulated machine.
 */
public class Device {
    protected final Logger logger = LoggerManager.getLogger(getClass());

    public final String name;

    public Device(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
