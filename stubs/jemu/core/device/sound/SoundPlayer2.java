// Stand-in for the emulator engine's sound player base (jemu.core.device.sound.SoundPlayer2), which is not part of this project: the type and its logger.
package jemu.core.device.sound;

import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.LoggerManager;

/**
 * Plays the sound of the second sound chip.
 */
public class SoundPlayer2 {
    public static final Logger logger = LoggerManager.getLogger(SoundPlayer2.class);
}
