package jemu.core.device.sound;

import jemu.core.device.Device;

/**
 * This device holds a SoundPlayer for playing sound.
 */
public class SoundDevice1 extends Device {
    /** The sound player. */
    public SoundPlayer1 player;

    /**
     * Create device.
     */
    public SoundDevice1(String id) {
        super(id);
    }

    /**
     * Get the sound player.
     * @return the sound player
     */
    public SoundPlayer1 getSoundPlayer1() {
        // Returns the public field as is; it stays null until a player is assigned.
        return player;
    }
}
