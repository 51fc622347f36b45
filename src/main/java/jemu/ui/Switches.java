/*
 * Static fields only, with no methods, so every rule lives in the code that reads and writes them.
 * The drive state uses two linked arrays: imageInDrive[d] indexes diskImages and content[d + 1]
 * names the same drive's content, with d being -1 for tape, 0 for A: and 1 for B:. The arrays are
 * final, so their references never change but their elements do. The uriLaunch fields are changed
 * together under LOCK_URI_LAUNCH.
 */
package jemu.ui;

import android.net.Uri;

import cyrovio.azimuth.content.Gallery;

/**
 * State shared by the app and the emulated machine.
 */
public final class Switches {
    public static boolean watch;
    public static boolean Printer;
    public static boolean KeyboardSound;
    public static boolean ScanLines;
    public static boolean bilinear;
    public static boolean autosave;

    public static int computername;
    /** 1 while sound is on. */
    public static int audioenabler = 1;

    /** Time of the last reset of the machine, in ms. */
    public static long lastResetTimestamp;

    /** Disks of the last loaded set, or null. */
    public static Gallery.ImageData[] diskImages;
    /** Index in {@link #diskImages} of the disk in drive A: and B:, -1 for none. */
    public static final int[] imageInDrive = { -1, -1 };
    /** Names of the content in the tape, A: and B: (index drive + 1). */
    public static final String[] content = new String[3];

    public static String persistentContentDriveA;
    public static String persistentContentDriveB;

    /** Guards {@link #uriLaunch}, {@link #uriLaunchDrive} and {@link #uriLaunchResetAndBoot}. */
    public static final Object LOCK_URI_LAUNCH = new Object();
    /** File to load, opened from outside the app, or null. */
    public static Uri uriLaunch;
    /** Drive for {@link #uriLaunch}: -1 tape, 0 A:, 1 B:, -2 the first that fits. */
    public static int uriLaunchDrive = -2;
    public static boolean uriLaunchResetAndBoot;
}
