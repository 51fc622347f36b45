// Stand-in for the emulator engine's gate array (jemu.system.cpc.GateArray), which is not part of this project: it only passes key releases on to its machine.
package jemu.system.cpc;

import jemu.core.device.Device;

/**
 * The CPC's gate array.
 */
public class GateArray extends Device {
    /** Gate array of the last machine built. */
    public static GateArray cpc;

    private final CPC computer;

    public GateArray(CPC computer) {
        super("Gate Array");
        this.computer = computer;
    }

    public void keyReleased(int key) {
        computer.keyReleased(key);
    }
}
