// Stand-in for the emulator engine's sound player of the second sound device (jemu.core.device.sound.SoundPlayer1), which is not part of this project: a type only.
package jemu.core.device.sound;

/**
 * Plays the sound of a sound device.
 */
public class SoundPlayer1 {
}
