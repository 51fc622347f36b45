package jemu.core.device.sound;

import jemu.core.device.Device;

/**
 * This device holds a SoundPlayer for playing sound.
 */
public class SoundDevice extends Device {
    /** The sound player. */
    public SoundPlayer player;

    /**
     * Create device.
     */
    public SoundDevice(String id) {
        super(id);
    }

    /**
     * Get the sound player.
     * @return the sound player
     */
    public SoundPlayer getSoundPlayer() {
        // Returns the public field as is; it stays null until a player is assigned.
        return player;
    }
}
