// Stand-in for the emulator engine's computer base class (jemu.core.device.Computer), which is not part of this project: it builds the plain machine stand-in.
package jemu.core.device;

import jemu.system.cpc.CPC;

/**
 * An emulated computer.
 */
public abstract class Computer extends Device {

    public Computer(String name) {
        super(name);
    }

    /**
     * Builds the computer of the given model; the model name is kept as given.
     */
    public static Computer createComputer(String name) {
        return new CPC(name);
    }
}
