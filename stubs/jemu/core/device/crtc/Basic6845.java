// Stand-in for the emulator engine's CRTC (jemu.core.device.crtc.Basic6845), which is not part of this project: it only keeps the chosen CRTC type.
package jemu.core.device.crtc;

/**
 * The display controller; only its type is kept.
 */
public class Basic6845 {
    /** CRTC type, 0 to 4. */
    public static int CRTC = 0;
}
