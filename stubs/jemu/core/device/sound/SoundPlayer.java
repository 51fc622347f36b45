// Stand-in for the emulator engine's sound player of the first sound device (jemu.core.device.sound.SoundPlayer), which is not part of this project: a type only.
package jemu.core.device.sound;

/**
 * Plays the sound of a sound device.
 */
public class SoundPlayer {
}
