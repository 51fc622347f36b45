/*
 * Runs one shared emulated CPC computer and feeds it disk and tape images, key events and frame
 * output. getOrCreate builds the singleton under the class lock, and start creates the computer
 * named in the settings and registers the instance as listener on each floppy drive. destroy stops
 * the executor and disposes the computer. Media reach the computer through MediaSource subclasses:
 * createSource or loadUri inspects the image bytes and picks a disc, tape, mixed or default
 * source. Its boot, run on a worker thread, waits for the computer, optionally resets, loads the
 * image and types a start command. renderFrame copies the renderer's pixels into the fragment's
 * frame under its lock, while pressKey and releaseKey redraw the on-screen keyboard before
 * forwarding events; state is shared through static Switches and Settings fields.
 */
package cyrovio.azimuth;

import android.app.Activity;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Size;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.TelemetryLoggerManager;

import host.ContentHost;

import app.emulation.CpcKeyboard;
import app.emulation.DriveUiTask;
import app.emulation.JoystickMotionListener;
import app.input.CpcKeyboardFragment;
import app.input.JoystickFragment;
import app.launch.UriParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import jemu.core.device.Computer;
import jemu.core.device.Device;
import jemu.core.device.crtc.Basic6845;
import jemu.core.device.floppy.Drive;
import jemu.core.device.floppy.DriveListener;
import jemu.core.device.tape.CDT2WAV;
import jemu.core.samples.Samples;
import jemu.settings.Settings;
import jemu.system.cpc.CPC;
import jemu.system.cpc.CPCDiscImage;
import jemu.ui.Switches;

import cyrovio.azimuth.content.Gallery;
import cyrovio.azimuth.ui.HandheldActivity;
import cyrovio.azimuth.ui.TvActivity;
import cyrovio.azimuth.ui.emu.EmulatorFragment;
import cyrovio.azimuth.ui.emu.HhEmulatorFragment;
import cyrovio.azimuth.util.TranslatedKeyEvent;

import reporting.ContentRequest;
import reporting.RequestQueue;

import keys.KeyState;

/**
 * CPC Java simulator engine. To get a shared instance call {@link #getOrCreate()}
 */
public final class Emulator implements DriveListener {
    /**
     * Evaluated once at class load: true when Build.HARDWARE contains "goldfish" or "ranchu", the
     * hardware names reported by the Android emulator.
     */
    public static final boolean isEmulator = Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    public static final Logger log = TelemetryLoggerManager.getLogger();

    /**
     * Passed to the renderer's initialize in start, so the renderer is set up for 768 by 544
     * pixels.
     */
    public static final Size screenSize = new Size(768, 544);

    /** Singleton instance if {@link #getOrCreate()} was ever called */
    public static volatile Emulator instance = null;

    public boolean sound;

    /**
     * Null when the CpcKeyboard constructor threw IOException; pressKey and releaseKey then skip
     * all on-screen keyboard drawing but still forward the event to the computer.
     */
    public final CpcKeyboard keyboard;
    public boolean paused;
    /**
     * Read from the filter_dosbox setting in the constructor; renderFrame compares it with
     * filterApplied and blanks the pixel buffer once each time it changes.
     */
    public boolean dosboxFilter;

    /**
     * Frames rendered since lastFpsTime; renderFrame increments it after each copied frame and
     * zeros it whenever it recomputes fps.
     */
    public int frameCount;

    /** Frames per second, computed as <code>(frameCount * 1000 / (now - lastFpsTime))</code>
     * <p>Above 50 fps the rendering sleeps some more between frames.</p> */
    public volatile float fps = -1;

    public int frameTick;
    public boolean stopped = false;

    /**
     * Held weakly so this long-lived singleton does not keep a fragment reachable. It is read
     * through getFragment, and renderFrame returns early when it is null or its fragment was
     * collected.
     */
    public volatile WeakReference<EmulatorFragment> fragmentRef = null;
    // -------
    // we have a frame ready to be displayed.

    public volatile boolean frameReady = false;
    /**
     * Created by createComputer from start; most methods dereference it directly, so they rely on
     * start having created it.
     */
    public CPC computer = null;
    public Timer timer = null;
    public int speedMode = 0;
    public int stopState = 0;
    public Timer delayTimer = null;
    /**
     * post submits to it while it is set and discards tasks once it is null; stop shuts it down
     * and clears it.
     */
    public ExecutorService executor = null;
    /**
     * Last value of Switches.ScanLines seen by renderFrame, starting false; a mismatch blanks the
     * pixel buffer once and then records the new value.
     */
    public boolean scanLinesApplied;

    /**
     * Holds the pressed state of the joystick keys
     *
     * @see #joystickKeys
     */
    public final boolean[] keyStates = new boolean[4];
    /**
     * Key codes of the joystick keys
     *
     * @see #keyStates
     */
    public final int[] joystickKeys = {
            104, 98, 100, 102
    };
    public final JoystickMotionListener inputHandler;
    /** Fire keys (101, 96) held on the computer by the joystick timer. */
    public boolean triggerPressed, secondaryPressed;
    /**
     * Counterpart of scanLinesApplied for dosboxFilter: the last filter state renderFrame has
     * seen.
     */
    public boolean filterApplied;
    /**
     * Holds the last timestamp of fps computation
     *
     * @see #fps
     */
    public long lastFpsTime = -1;

    public final LinkedHashMap heldKeys;

    /**
     * Reads switches from the app settings before anything else is built: the CRTC type parsed as
     * an int with default "1", printer, scan lines, filter and bilinear. A stored CRTC value that
     * is not numeric makes Integer.parseInt throw out of the constructor. The computer is not
     * created here; getOrCreate does that through start.
     */
    public Emulator() {
        log.i("Creating emulator!");

        Settings settings = App.getSettings();
        heldKeys = new LinkedHashMap();

        // ------------------------------------------------------------
        // initialize switches.
        Switches.watch = false;
        Basic6845.CRTC = Integer.parseInt(settings.get(settings.KEY_CRTC, "1"));
        Switches.Printer = settings.get("printer", false);
        Switches.KeyboardSound = false;
        Switches.ScanLines = settings.get("scanlines", false);
        dosboxFilter = settings.get("filter_dosbox", false);
        settings.get("display_effect", false);
        Switches.bilinear = settings.get("bilinear", false);
        Switches.computername = 7;

        // ------------------------------------------------------------
        // initialize a CPC keyboard.
        CpcKeyboard kb = null;
        // A keyboard that fails to load is logged instead of thrown, so the emulator is still
        // built with keyboard left null.
        try {
            kb = new CpcKeyboard();
        } catch (IOException e) {
            log.e("Could not initialize CPC keyboard", e);
        }
        keyboard = kb;

        inputHandler = new JoystickMotionListener();
    }

    /**
     * @return Singleton instance if {@link #getOrCreate()} was ever called
     */
    @Nullable
    public static Emulator current() {
        // Unlike getOrCreate it never creates an instance: it returns null before the first
        // getOrCreate and after destroy.
        synchronized (Emulator.class) {
            return instance;
        }
    }

    /**
     * Accepts images of at most 300000 bytes whose bytes CPCDiscImage recognises; null data or a
     * larger array is rejected before the format check runs.
     */
    public static boolean isValidDisk(Gallery.ImageData disk) {
        return disk.data != null && disk.data.length <= 300000 &&
                CPCDiscImage.isValid(disk.data);
    }

    /**
     * Checks only the first three bytes, the gzip magic pair followed by compression method 8, yet
     * requires a length of 4 to 300000, so a 3-byte array is rejected even though it holds all
     * three.
     */
    public static boolean isGzipped(Gallery.ImageData disk) {
        return disk.data != null && disk.data.length >= 4 && disk.data.length <= 300000 &&
                (disk.data[0] == (byte) 0x1f) &&
                (disk.data[1] == (byte) 0x8b) &&
                (disk.data[2] == (byte) 0x08); // deflate
    }

    /**
     * Null safe access to singleton instance
     * @return no matter what, the singleton instance
     */
    @NonNull
    public static Emulator getOrCreate() {
        // The class lock makes creation happen once even with concurrent callers. Samples.init
        // runs before the constructor, and start runs before the instance is returned. Since start
        // catches its own exceptions, the instance is published even when creating the computer
        // failed.
        synchronized (Emulator.class) {
            if (instance == null) {
                Samples.init();
                instance = new Emulator();
                instance.start();
            }
            return instance;
        }
    }

    /**
     * Will destroy the instance and re-create it immediately so it can re-initialize some content related
     * objects
     */
    @UiThread
    public static void restart() {
        // destroy and getOrCreate run under one class lock, so current never returns the gap
        // between them; destroy locks Emulator.class again, which Java monitors allow on the same
        // thread. Afterwards only a visible EmulatorFragment in a handheld or TV activity resets
        // its frame buffer; any other activity is just logged.
        synchronized (Emulator.class) {
            if (instance != null) {
                destroy();
            }
            getOrCreate();

            final FragmentActivity activity = App.getInstance().getActiveActivity();
            if ((activity instanceof HandheldActivity) || (activity instanceof TvActivity)) {
                Fragment fragment = App.getCurrentFragment(activity);
                log.d("Found visible fragment: " + (fragment == null ? "none" : fragment));
                if (fragment instanceof EmulatorFragment) {
                    ((EmulatorFragment) fragment).resetFrameBuffer();
                }
            } else if (activity != null) {
                log.e("Found unknown activity of class " + activity.getLocalClassName());
            }
        }
    }

    /**
     * The fragment reference is cleared first so a concurrent renderFrame returns early. stop then
     * drains the executor for up to 500 ms before Samples.release and computer.dispose run.
     * instance ends null whether or not it was set.
     */
    public static void destroy() {
        log.i("Destroying emulator!");
        synchronized (Emulator.class) {
            if (instance != null) {
                instance.getFragment();
                instance.fragmentRef = null;

                instance.frameReady = true;

                instance.stop();

                Samples.release();
                instance.computer.dispose();
            }
            instance = null;
        }
    }

    /**
     * Maps the monitor setting (default "COLOR") to Settings.monitorMode: COLOR and COLOUR give 0;
     * COLOR2, COLOUR2 and JEMU give 1; GREEN 2; GREY and GRAY 3; MONOCHROME 4; COLOUR5 5. Matching
     * is exact and case-sensitive, and any other string leaves monitorMode at its previous value.
     */
    public static void applyMonitorMode() {
        String monitorModeSetting = App.getSettings().get(App.getSettings().KEY_MONITOR, "COLOR");
        if (monitorModeSetting.equals("COLOR2")) {
            Settings.monitorMode = 1;
        }
        if (monitorModeSetting.equals("JEMU")) {
            Settings.monitorMode = 1;
        }
        if (monitorModeSetting.equals("COLOUR2")) {
            Settings.monitorMode = 1;
        }
        if (monitorModeSetting.equals("COLOUR5")) {
            Settings.monitorMode = 5;
        }
        if (monitorModeSetting.equals("COLOUR")) {
            Settings.monitorMode = 0;
        }
        if (monitorModeSetting.equals("COLOR")) {
            Settings.monitorMode = 0;
        }
        if (monitorModeSetting.equals("GREEN")) {
            Settings.monitorMode = 2;
        }
        if (monitorModeSetting.equals("GREY")) {
            Settings.monitorMode = 3;
        }
        if (monitorModeSetting.equals("GRAY")) {
            Settings.monitorMode = 3;
        }
        if (monitorModeSetting.equals("MONOCHROME")) {
            Settings.monitorMode = 4;
        }
    }

    /**
     * Reads the volatile field once into a local, so a concurrent destroy clearing it between the
     * null check and get cannot cause a NullPointerException.
     */
    public final EmulatorFragment getFragment() {
        WeakReference<EmulatorFragment> ref = fragmentRef;
        return ref == null ? null : ref.get();
    }

    /**
     * Executes an action in the emulator thread
     *
     * @param r task to execute
     */
    public final synchronized void post(Runnable r) {
        // post and stop both lock this instance, so a task cannot be submitted while stop is
        // shutting the executor down. After stop, tasks are logged with a stack trace and dropped,
        // never run.
        if (executor != null) {
            executor.submit(r);
        } else {
            log.w("No executor found, discarding task!", new Exception());
        }
    }

    /**
     * Picks the source from the image bytes. One disc plus one CDT or gzip image gives a
     * MultiDiskSource, and discs alone give a DiskSource. A lone gzip image with drive -1 gives a
     * TazTapeSource, but the same image with drive 0 matches no branch and throws.
     */
    public final MediaSource createSource(boolean resetOnBoot, int drive, boolean loaded, Gallery.ImageData... disks)
            throws IllegalAccessException {

        // Null entries after the first are tolerated; only a null array, an empty array or a null
        // first entry falls back to the default source.
        if (disks == null || disks.length == 0 || disks[0] == null) { // no disks to load, use default with optional
            // auto run
            return new MediaSource(resetOnBoot);

        } else {
            // optimize validations by iterating once

            boolean validDisk = false;
            boolean validCdt = false;
            boolean compressed = false;
            // The flags are ORed across all images, so one recognised disc makes validDisk true
            // even when another image is unrecognised.
            for (Gallery.ImageData disk : disks) {
                if (disk != null) {
                    validDisk |= isValidDisk(disk);
                    validCdt |= (disk.data != null && disk.data.length <= 300000 &&
                            CDT2WAV.isValid(disk.data));
                    compressed |= isGzipped(disk);
                }
            }

            if (validDisk && (validCdt || compressed)) { // disks and tapes together, handled by a multi source
                return new MultiDiskSource(loaded, resetOnBoot, drive, disks);

            } else if (validDisk) { // all disks, with optional auto run so all have to be loaded
                // Switches.diskImages is compared by reference. Passing the same array again keeps
                // both drive positions, while a new array, even with equal content, resets them to
                // -1.
                if (loaded && (Switches.diskImages != disks)) {
                    // reset "position" in hidden Jemu parts
                    Switches.imageInDrive[0] = -1;
                    Switches.imageInDrive[1] = -1;
                    Switches.diskImages = disks;
                }
                return new DiskSource(resetOnBoot, drive, disks);

            } else if (compressed && drive != 0 && drive != 1) { // all .taz files, always loaded
                return new TazTapeSource(resetOnBoot, disks);

            } else if (validCdt && drive != 0 && drive != 1) { // all .cdt files, always loaded
                return new CdtTapeSource(resetOnBoot, disks);

            } else {
                // The exception carries a user-facing message built from a string resource and the
                // list of images.
                throw new IllegalAccessException(App.getInstance()
                        .getString(R.string.label_unknown_file_format, Arrays.deepToString(disks)));
            }
        }
    }

    /**
     * Load state of a floppy drive or the tape deck, derived from the computer's current drive and
     * tape fields.
     */
    public enum DriveState {
        UNAVAILABLE, EMPTY, LOADED_READ_ONLY, LOADED_PERSISTABLE;

        /**
         * Only disc 0 of the drive is inspected. A disc without a name counts as read-only and a
         * named one as persistable, and a null drive gives EMPTY rather than UNAVAILABLE.
         */
        public static DriveState fromDrive(Drive drive) {
            if (drive != null && drive.getDisc(0) != null) {
                if (drive.getDisc(0).getName() == null) {
                    return LOADED_READ_ONLY;
                } else {
                    return LOADED_PERSISTABLE;
                }
            } else {
                return EMPTY;
            }
        }

        /**
         * Index 0 and 1 are the floppy drives and -1 is the tape deck, which is read-only unless
         * tapeRec is set; any other index is UNAVAILABLE. A tape playing while not loaded is only
         * logged and is still reported as EMPTY.
         */
        public static DriveState fromDriveIndex(CPC computer, int index) {
            if (index == 0 || index == 1) {
                return fromDrive(computer.getDrive(index));
            } else if (index == -1) { // cassette
                if (computer.playing && !computer.tapeloaded) {
                    log.w("Tape deck incosistency: tape found playing without loaded");
                }
                if (!computer.tapeloaded) {
                    return EMPTY;
                } else if (!computer.tapeRec) {
                    return LOADED_READ_ONLY;
                } else {
                    return LOADED_PERSISTABLE;
                }
            } else {
                return UNAVAILABLE;
            }
        }
    }

    /**
     * The first call creates the computer named by the system setting (default "cpc6128"); later
     * calls restart the existing one. Any exception is printed and swallowed, so callers never see
     * a failed start. The monitor mode and renderer size are applied afterwards.
     */
    @UiThread
    public final void start() {
        try {
            if (computer == null) {
                createComputer(App.getSettings().get(App.getSettings().KEY_SYSTEM, "cpc6128"));
            } else {
                // restart back after disposal
                computer.start();
            }
            log.i("DEBUG=" + false + ", PAUSE=" + false);
            log.i("System Set: " + computer);
            applyMonitorMode();
            if (Switches.audioenabler == 1) {
                log.i("Audio Enabled");
            } else {
                log.i("Audio Disabled");
            }
            if (Switches.autosave) {
                log.i("Autosave Enabled");
            } else {
                log.i("Autosave Disabled");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try block, even when restarting the computer threw; a computer that
        // could not be created has no renderer.
        if (computer != null)
            computer.getRenderer().initialize(screenSize);
    }

    // Callback for whenever the floppy drive active state changes
    @Override
    public final void driveActiveChanged(Drive changedDrive, boolean active) {
        // Called by the drives that createComputer registered this instance with, so computer is
        // set by then.
        Drive[] drives = computer.getFloppyDrives();
        int drive = computer.getCurrentDrive();
        if (!active) {
            if (drives != null) {
                if (drives[drive] != null) {
                    drives[drive].isActive();
                }
            }
        }

        // The drives report a change of disk here too: the drive icons of the emulator screen
        // follow on the UI thread.
        final FragmentActivity activity = App.getInstance().getActiveActivity();
        if (activity != null) {
            // The fragment is looked up again inside the Runnable, because the visible fragment
            // may change before the UI thread runs it.
            activity.runOnUiThread(() -> {
                Fragment fragment = App.getCurrentFragment(activity);
                if (fragment instanceof EmulatorFragment) {
                    new DriveUiTask(this, fragment).run();
                }
            });
        }
    }

    /**
     * For events flagged repeat, redraws the on-screen keyboard with the pressed key marked down
     * and the three modifier flags cleared. It may then swap a handheld controller to the joystick
     * view. In every case all KeyState entries are cleared and the event goes to the computer.
     */
    public final void pressKey(TranslatedKeyEvent keyEvent) {
        if (keyEvent.repeat) {
            if (keyboard != null) {
                int code = keyEvent.getKeyCode();
                keyboard.shiftPressed = false;
                keyboard.controlPressed = false;
                keyboard.altPressed = false;
                if (keyboard.bitmap != null) {
                    // The background is drawn first and then every key, not only the pressed one,
                    // so the whole bitmap is rebuilt before refresh.
                    Canvas canvas = new Canvas(keyboard.bitmap);
                    keyboard.drawBackground(canvas);
                    for (int i = 0; i < CpcKeyboard.keyCodes.length; ++i) {
                        if (code == CpcKeyboard.keyCodes[i]) {
                            keyboard.keyDown[i] = true;
                        }
                        // layoutType 2 selects the 6128 position and width arrays, and any other
                        // value uses the default arrays; both are indexed by the same i as
                        // CpcKeyboard.keyCodes.
                        if (keyboard.layoutType == 2) {
                            // The level check comes first so the message string is only built when
                            // verbose logging is on.
                            if (CpcKeyboard.logger.isEnabled(Logger.Level.VERBOSE)) {
                                if (code == CpcKeyboard.keyCodes[i]) {
                                    CpcKeyboard.logger.v("pressKey6128 " + code + ": " + keyboard.keyX6128[i] + ", " + keyboard.keyY6128[i]);
                                }
                            }
                            keyboard.drawKey6128(keyboard.keyX6128[i], keyboard.keyY6128[i], keyboard.keyWidths6128[i], canvas, i);
                        } else {
                            if (CpcKeyboard.logger.isEnabled(Logger.Level.VERBOSE)) {
                                if (code == CpcKeyboard.keyCodes[i]) {
                                    CpcKeyboard.logger.v("pressKey " + code + ": " + keyboard.keyX[i] + ", " + keyboard.keyY[i]);
                                }
                            }
                            keyboard.drawKey(keyboard.keyX[i], keyboard.keyY[i], keyboard.keyWidths[i], canvas, i);
                        }
                    }
                    keyboard.refresh();
                }
            }
            EmulatorFragment currentFragment = getFragment();
            if (currentFragment != null) {
                Fragment frag = currentFragment.controller;
                final String canonicalName = (frag != null) ? frag.getClass().getCanonicalName() : null;
                // The two keyboard fragments are matched by canonical name and their resetModified
                // method is called reflectively, so a missing method is logged instead of thrown.
                if ("cyrovio.iab.free.ui.emu.SmallKeyboardFragment".equals(canonicalName) ||
                        "cyrovio.iab.free.ui.emu.TvKeyboardFragment".equals(canonicalName)) {
                    try {
                        currentFragment.controller.getClass().getMethod("resetModified").invoke(
                                currentFragment.controller);
                    } catch (ReflectiveOperationException e) {
                        log.e("Failed to access " + canonicalName, e);
                    }

                }
                // Only a handheld fragment switches, only when the keyboard class setting is not
                // CpcKeyboardFragment, and only when the controller is not already a
                // JoystickFragment.
                if ((currentFragment instanceof HhEmulatorFragment) &&
                        !(currentFragment.controller instanceof JoystickFragment) &&
                        (Settings.keyboardClass != CpcKeyboardFragment.class)) {
                    log.d("Switching to joystick view...");
                    currentFragment.setupController(JoystickFragment.class);
                }
            }
        }

        // Runs whether or not repeat is set, so every press clears all KeyState flags before the
        // computer sees the event.
        for (KeyState cpcKey : KeyState.values()) {
            cpcKey.pressed = false;
        }
        computer.keyPressed(keyEvent);
    }

    /**
     * Mirror of pressKey: for repeat events the key is marked up and the keyboard bitmap redrawn.
     * Unlike pressKey, modifiers, KeyState and the controller are left alone, and
     * computer.keyReleased always runs.
     */
    public final void releaseKey(TranslatedKeyEvent keyEvent) {
        if (keyEvent.repeat) {
            if (keyboard != null) {
                int code = keyEvent.getKeyCode();
                if (keyboard.bitmap != null) {
                    Canvas canvas = new Canvas(keyboard.bitmap);
                    keyboard.drawBackground(canvas);
                    for (int i = 0; i < CpcKeyboard.keyCodes.length; ++i) {
                        if (code == CpcKeyboard.keyCodes[i]) {
                            keyboard.keyDown[i] = false;
                        }
                        if (keyboard.layoutType == 2) {
                            keyboard.drawKey6128(keyboard.keyX6128[i], keyboard.keyY6128[i], keyboard.keyWidths6128[i], canvas, i);
                        } else {
                            keyboard.drawKey(keyboard.keyX[i], keyboard.keyY[i], keyboard.keyWidths[i], canvas, i);
                        }
                    }
                    keyboard.refresh();
                }
            }
        }
        computer.keyReleased(keyEvent);
    }

    @NonNull
    @WorkerThread
    public final MediaSource loadUri(Uri contentUri, int slot, boolean reset) throws IOException, IllegalAccessException {
        Gallery.ImageData image = null;
        UriParser u = new UriParser(contentUri.toString());
        if (u.name == null) {
            if (contentUri.toString().startsWith("content://")) {
                if (log.isEnabled(Logger.Level.DEBUG))
                    log.d("Attempting to load " + contentUri);

                final String filename = Gallery.stripPath(contentUri.toString());

                try (InputStream ins = App.getInstance().getContentResolver().openInputStream(contentUri)) {

                    byte[] data;
                    try (ByteArrayOutputStream byteStream = new ByteArrayOutputStream()) {
                        byte[] buffer = new byte[1024];
                        int len;
                        // The cap is checked after each chunk of up to 1024 bytes is written, so
                        // at most 1024 bytes past 300000 are buffered before the IOException.
                        while ((len = ins.read(buffer)) > 0) {
                            byteStream.write(buffer, 0, len);
                            if (byteStream.size() > 300000)
                                throw new IOException("File " + contentUri + " too big");
                        }
                        if (log.isEnabled(Logger.Level.DEBUG))
                            log.d("Loaded " + byteStream.size() + " bytes from " + contentUri);
                        data = byteStream.toByteArray();
                    }

                    image = new Gallery.ImageData(filename,
                            contentUri.toString(), contentUri.toString(), data);
                }
            } else {
                throw new MalformedURLException("Cannot parse uri: " + contentUri);
            }
        } else {
            if (log.isEnabled(Logger.Level.DEBUG))
                log.d("Attempting to load " + contentUri + " (file " + u.name + ")");

            // Switches.content is indexed slot + 1: slot -1 (tape) uses entry 0, drive A uses
            // entry 1 and drive B uses entry 2. These match the entries the sources write on boot.
            // Slot -2 (the first drive that fits) has no entry, so the file name is used.
            String displayName = slot < -1 ? null : Switches.content[slot + 1];
            if (displayName == null) {
                displayName = u.name;
            }
            // Loaded reflectively through the gallery class. A reflection failure, or no gallery
            // class at all, is only logged, which leaves image null so the IOException below is thrown.
            try {
                // invoke gets a null target, so getImage is called as a static method; the
                // activity and host arguments are null and both ints are 0.
                image = (Gallery.ImageData) Gallery.galleryLoader.resolveClass().getMethod(
                        "getImage", Activity.class, ContentHost.class, int.class, int.class, String.class, String.class,
                        String.class
                ).invoke(null, null, null, 0, 0, displayName, u.path, u.name);
            } catch (ReflectiveOperationException | NullPointerException e) {
                Gallery.logger.e("Failed accessing gallery!", e);
            }
        }
        if (image == null) {
            throw new IOException("Unable to load url: " + contentUri + " in drive " + slot);
        }
        // The varargs array is new on each call, so a disc image loaded here always replaces
        // Switches.diskImages and resets both drive positions to -1.
        return createSource(reset, slot, true, image);
    }

    /**
     * Acts only while computer.getMode() returns 3; in any other mode events are dropped. A null
     * keyEvent.keyEvent counts as ACTION_MULTIPLE and is handled like a press. On a press,
     * shiftState TRUE presses SHIFT and FALSE releases it before the key. On ACTION_UP the SHIFT
     * change is reversed before the key is released. Any other action is ignored.
     */
    public final void handleKeyEvent(TranslatedKeyEvent keyEvent) {
        if (computer.getMode() == 3) {
            Boolean shift = keyEvent.shiftState();
            if ((keyEvent.keyEvent != null ? keyEvent.keyEvent.getAction() : KeyEvent.ACTION_MULTIPLE) != KeyEvent.ACTION_DOWN &&
                    (keyEvent.keyEvent != null ? keyEvent.keyEvent.getAction() : KeyEvent.ACTION_MULTIPLE) != KeyEvent.ACTION_MULTIPLE) {
                if ((keyEvent.keyEvent != null ? keyEvent.keyEvent.getAction() : KeyEvent.ACTION_MULTIPLE) == KeyEvent.ACTION_UP) {
                    // shift is a Boolean. When it is null, neither the press nor the release of
                    // SHIFT happens, only the event itself.
                    if (shift == Boolean.TRUE) {
                        releaseKey(TranslatedKeyEvent.SHIFT);
                    } else if (shift == Boolean.FALSE) {
                        pressKey(TranslatedKeyEvent.SHIFT);
                    }
                    releaseKey(keyEvent);
                }
            } else {
                if (shift == Boolean.TRUE) {
                    pressKey(TranslatedKeyEvent.SHIFT);
                } else if (shift == Boolean.FALSE) {
                    releaseKey(TranslatedKeyEvent.SHIFT);
                    // The 20 ms pause separates releasing SHIFT from pressing the real key.
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                    }
                }
                pressKey(keyEvent);
            }
        }
    }

    /**
     * Replacing a computer first detaches this listener from the old drives, disposes it and runs
     * two GC passes around finalization. The new computer is created by name, cast to CPC,
     * initialised, registered on each drive and started, and its devices are logged. Failures
     * propagate to start, which prints them.
     */
    public final void createComputer(String name) throws Exception {
        if (computer != null) {
            Drive[] drives = computer.getFloppyDrives();
            if (drives != null) {
                for (final Drive drive : drives) {
                    // Detaching first means the old computer's drives no longer call
                    // driveActiveChanged on this instance once it is disposed.
                    if (drive != null) {
                        drive.setActiveListener(null);
                    }
                }
            }
            computer.dispose();
            computer = null;
            Runtime runtime = Runtime.getRuntime();
            runtime.gc();
            runtime.runFinalization();
            runtime.gc();
            log.i("Computer Disposed");
        }
        computer = (CPC) Computer.createComputer(name);
        computer.initialise();
        Drive[] drives = computer.getFloppyDrives();
        if (drives != null) {
            for (Drive drive : drives) {
                if (drive != null) {
                    // Register for drive activity changes
                    drive.setActiveListener(this);
                }
            }
        }
        computer.start();

        Vector<Device> devices = computer.getDevices();
        int l = devices.size();
        for (int i = 0; i < l; i++) {
            log.i("Device connected: " + devices.get(i));
        }

    }

    /**
     * Sets stopState to 1, cancels the delay timer, then shuts the executor down. Both references
     * are cleared, so a second call only sets stopState again.
     */
    @UiThread
    public final synchronized void stop() {
        stopState = 1;
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
        if (executor != null) {
            try {
                // Waits at most 500 ms for the tasks already posted. The executor reference is
                // dropped whether or not its tasks finished, so later post calls discard their tasks.
                executor.shutdown();
                executor.awaitTermination(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                log.w("Could not gracefully stop computer, aborting anyhow");
            }
            executor = null;
        }
    }

    /**
     * Skips work until the renderer has a size and a fragment is attached. It updates fps about
     * every 500 ms, copies each even pixel row over the row below and blanks the buffer once after
     * a scan-line or filter change. The pixels are then copied into the fragment's frame under
     * LOCK_FRAME, and its renderer thread is woken.
     */
    public final void renderFrame() {

        final int cpcHeight = computer.getRenderer().height;

        if (computer.getRenderer().width == 0 || cpcHeight == 0) return;
        EmulatorFragment currentFragment = getFragment();
        if (currentFragment == null) {
            // no more there, this is just a spurious execution...
            return;
        }

        long now = System.currentTimeMillis();
        // Example: 30 frames over 600 ms gives 30000 / 600 = 50 fps. At 52 fps the thread sleeps
        // (52 - 50) * 25 = 50 ms, and at 56 fps it sleeps 150 ms, the cap. On the first call
        // frameCount is 0, so fps becomes 0.
        if ((lastFpsTime == -1) || ((now - lastFpsTime) > 500)) {
            fps = (frameCount * 1000f) / (now - lastFpsTime);

            if (fps > 50) { // more than required fps, so just sleep a bit
                try {
                    Thread.sleep(Math.min((long) ((fps - 50) * 25), 150));
                } catch (InterruptedException e) {
                }
            }
            lastFpsTime = now;
            frameCount = 0;
        }

        // lastFrameBuffer is the renderer's live pixel array, the same one copied to the fragment
        // below, so the fills act on the current frame.
        final int[] lastFrameBuffer = computer.getRenderer().pixels;

        // scanlines start here

        int[] pixelbuffer = computer.getRenderer().pixels;
        int i = 0;
        // Each even row is copied over the odd row after it. With width 768, row 2 starts at index
        // 1536 and is copied to index 2304. This runs whatever Switches.ScanLines says.
        for (int j = computer.getRenderer().height; i < j; i += 2)
            System.arraycopy(pixelbuffer, i * computer.getRenderer().width, pixelbuffer, (i + 1) * computer.getRenderer().width, computer.getRenderer().width);

        // scanlines end here

        if (lastFrameBuffer != null && scanLinesApplied != Switches.ScanLines) {
            java.util.Arrays.fill(lastFrameBuffer, 0); // black out to prevent mixing with lastFrameBuffer
            scanLinesApplied = Switches.ScanLines;
        }

        // The two checks are independent, so each setting change blanks one frame on its own.
        if (lastFrameBuffer != null && filterApplied != dosboxFilter) {
            java.util.Arrays.fill(lastFrameBuffer, 0); // black out to prevent mixing with lastFrameBuffer
            filterApplied = dosboxFilter;
        }

        // The copy uses the renderer array's full length, so availableFrame must be at least that
        // long. LOCK_FRAME serialises this copy with any other code holding that lock.
        synchronized (currentFragment.LOCK_FRAME) {
            if (currentFragment.availableFrame != null) {
                System.arraycopy(computer.getRenderer().pixels, 0, currentFragment.availableFrame, 0, computer.getRenderer().pixels.length);
            }
        }

        frameReady = true;

        // notify wakes one thread waiting on LOCK_RENDERER, and Java requires the caller to hold
        // that monitor, hence the synchronized block.
        if (currentFragment.renderer != null) {
            synchronized (currentFragment.LOCK_RENDERER) {
                currentFragment.LOCK_RENDERER.notify();
            }
        }
        frameCount++;

    }

    /**
     * Tape source for gzip-compressed images: boot inflates the selected image into CPC.tapesample
     * and sets the deck to play rather than record.
     */
    public final class TazTapeSource extends MediaSource {
        public String label = "-";

        public TazTapeSource(boolean reset, Gallery.ImageData... disks) {
            super(reset, disks);
        }

        @Override
        @WorkerThread
        public final void boot(String auto) throws IllegalAccessException {
            super.boot(auto);

            // diskIndex is -2 when no image was selected; then only the auto command is typed.
            if (diskIndex != -2) {
                try (GZIPInputStream zipStream =
                             new GZIPInputStream(new ByteArrayInputStream(images[diskIndex].data))) {
                    // Settings and Switches.content[0] are written only for an image with a title,
                    // so an untitled image leaves the previous tape name in place.
                    if (images[diskIndex].title != null) {
                        App.getSettings().set("image_tape", images[diskIndex].title);
                        App.getSettings().set("displayname_tape", images[diskIndex].name);
                        Switches.content[0] = images[diskIndex].name;
                    }
                    Settings.tape = null;
                    int size = 0;
                    // tape file
                    byte[] tapeSample = null;
                    // Inflates in 0x4000-byte (16384) reads until the stream reports its end.
                    byte[] buffer = new byte[0x4000];
                    try (ByteArrayOutputStream baos = new ByteArrayOutputStream(buffer.length)) {
                        int n = zipStream.read(buffer);
                        while (n > 0) {
                            baos.write(buffer, 0, n);
                            size += n;
                            n = zipStream.read(buffer);
                        }
                        log.d("Decompressed TAZ file to " + size + " bytes");
                        tapeSample = baos.toByteArray();
                    }
                    // The tape position is rewound to 0 both statically and on the computer, so
                    // the new tape plays from its start.
                    CPC.tapesample = tapeSample;
                    CPC.tapeBandPosition = 0;
                    computer.lastTapebandposition = 0;
                    computer.tapeloaded = true;
                    computer.tapeRec = false;
                    computer.tapePlay = true;
                    log.d("Loaded TAZ tape file");
                    label = App.getInstance().getString(R.string.label_tape_deck);

                    computer.updateTapeUi();
                } catch (IOException e) {
                    throw new IllegalAccessException(App.getInstance().getString(R.string.label_unexpected_error));
                }
            }

            // common built in emulator "auto"
            autoType(auto);
        }


        @Override
        @NonNull
        public final String getLabel() {
            return label;
        }
    }

    /**
     * Same flow as TazTapeSource, but hands the raw image bytes to computer.CDT_Load; this class
     * itself resets no tape position and calls no updateTapeUi.
     */
    public final class CdtTapeSource extends MediaSource {
        public String label = "-";

        public CdtTapeSource(boolean reset, Gallery.ImageData... disks) {
            super(reset, disks);
        }

        @Override
        @WorkerThread
        public final void boot(String auto) throws IllegalAccessException {
            super.boot(auto);

            if (diskIndex != -2) {
                if (images[diskIndex].title != null) {
                    App.getSettings().set("image_tape", images[diskIndex].title);
                    App.getSettings().set("displayname_tape", images[diskIndex].name);
                    Switches.content[0] = images[diskIndex].name;
                }
                Settings.tape = null;
                computer.CDT_Load(null, images[diskIndex].data);
                log.d("Loaded CDT tape file");
                label = App.getInstance().getString(R.string.label_tape_deck);
            }

            // common built in emulator "auto"
            autoType(auto);
        }

        @Override
        @NonNull
        public final String getLabel() {
            return label;
        }
    }

    public final class DiskSource extends MediaSource {
        public final int drive;
        public final StringBuilder labels = new StringBuilder();

        /**
         * Drive -2, the first drive that fits, is mapped to drive 0 and clears
         * Settings.autostartDisk; drive 1 clears Settings.discb. -1 or any other value is logged
         * and thrown as IllegalArgumentException, so a disc can't be put in the tape slot.
         */
        public DiskSource(boolean reset, int drive, Gallery.ImageData... disks) {
            super(reset, disks);

            if (drive == 0 || drive == -2) {
                drive = 0;
                Settings.autostartDisk = null;
            } else if (drive == 1) {
                Settings.discb = null;
            } else {
                IllegalArgumentException e = new IllegalArgumentException(
                        "Invalid drive: " + drive);
                log.e(e);
                throw e;
            }
            this.drive = drive;
        }

        @Override
        @WorkerThread
        public final void boot(String auto) throws IllegalAccessException {
            super.boot(auto);

            // Cleared first so getLabel reflects only this boot; with no image selected it stays
            // empty and getLabel returns "-".
            labels.delete(0, labels.length());
            if (diskIndex != -2) {
                final Gallery.ImageData disk = images[diskIndex];
                // Only a persistable image passes its content name to DSK_Load; any other image is
                // loaded with a null name.
                String contentName = MediaSource.isPersistable(disk) ? disk.contentName : null;

                if (log.isEnabled(Logger.Level.DEBUG)) {
                    log.d("Loading in drive " + drive + ": " + contentName);
                    if (contentName != null) {
                        log.d("! " + disk + " is persistable");
                    }
                }

                if (disk.title != null) {
                    App.getSettings().set(drive == 0 ? "image_A" : "image_B", disk.title);
                    App.getSettings().set(drive == 0 ? "displayname_A" : "displayname_B",
                            disk.name);
                    Switches.content[1 + drive] = disk.name;
                }
                computer.DSK_Load(contentName, disk.data, drive);
                if (labels.length() > 0) {
                    labels.append(", ");
                }
                labels.append(drive == 0 ? "A:" : "B:");
                // The drive position becomes the selected index only while a disc set is
                // registered in Switches.diskImages; otherwise it is -1.
                Switches.imageInDrive[drive] =
                        (Switches.diskImages != null) ? diskIndex : -1;
            }

            // A null auto leaves the disc inserted without starting anything, which is how
            // MultiDiskSource boots its disk source.
            if (auto == null) {
                return;
            }

            // An empty or "autoboot" command boots the disc in this drive. A command containing
            // "|cpm" in any case is typed as is, and anything else is wrapped, so "GAME" is typed
            // as RUN"GAME".
            if (auto.equals("") || auto.equals("autoboot")) {
                log.d("Trying to autoboot...");
                computer.bootDisk(Math.max(drive, 0), false);

            } else {
                computer.fromautoboot = true;
                if (auto.toLowerCase().contains("|cpm")) {
                    log.d("Booting CP/M: " + auto);
                    computer.BasicAutoType(auto);
                } else {
                    log.d("Running: " + auto);
                    computer.BasicAutoType("RUN\"" + auto + "\"");
                }
            }
        }

        /**
         * Refuses an image the other drive holds persistently, compared by content name: drive 0
         * checks Switches.persistentContentDriveB and drive 1 checks persistentContentDriveA.
         * diskIndex has already been changed by super when this throws.
         */
        @Override
        public final void selectImage(int n) throws IllegalAccessException {
            super.selectImage(n);

            if (diskIndex >= 0) {
                final Gallery.ImageData disk = images[diskIndex];
                if (MediaSource.isPersistable(disk) &&
                        ((drive == 0 && disk.contentName.equals(Switches.persistentContentDriveB)) ||
                                (drive == 1 && disk.contentName.equals(Switches.persistentContentDriveA)))) {

                    throw new IllegalAccessException(App.getInstance().getString(R.string.label_image_in_use));
                }
            }
        }

        @Override
        @NonNull
        public final String getLabel() {
            return labels.length() > 0 ? labels.toString() : "-";
        }
    }

    public final class MultiDiskSource extends MediaSource {

        public final StringBuilder labels = new StringBuilder();
        public DiskSource diskSource = null;
        public MediaSource tapeSource = null;

        /**
         * Splits images into one tape source and a disc list. The first CDT or gzip image becomes
         * the tape; a later tape image stays only if it passes isValidDisk, and anything
         * unrecognised throws. The discs get a DiskSource only when loaded is true, and then they
         * also replace Switches.diskImages.
         */
        public MultiDiskSource(boolean loaded, boolean reset, int drive, Gallery.ImageData... disks) throws IllegalAccessException {
            super(reset, disks);

            final ArrayList<Gallery.ImageData> validDisks = new ArrayList<>(2);
            for (Gallery.ImageData gid : disks) {
                if (gid != null) {
                    final boolean validCdt = (gid.data != null && gid.data.length <= 300000 &&
                            CDT2WAV.isValid(gid.data));

                    // CDT is tested before gzip and disc, so an image recognised both as CDT and
                    // as a disc becomes the tape.
                    if (validCdt && tapeSource == null) {
                        tapeSource = new CdtTapeSource(false, gid);

                    } else if (isGzipped(gid) && tapeSource == null) {
                        tapeSource = new TazTapeSource(false, gid);

                    } else if (isValidDisk(gid)) {
                        validDisks.add(gid);
                    } else {
                        throw new IllegalAccessException(App.getInstance()
                                .getString(R.string.label_unknown_file_format, gid.contentName));
                    }
                }
            }

            if (loaded && validDisks.size() > 0) {
                final Gallery.ImageData[] diskImages = validDisks.toArray(App.EMPTY_ITEMS);
                // reset "position" in hidden Jemu parts
                Switches.imageInDrive[0] = -1;
                Switches.imageInDrive[1] = -1;
                Switches.diskImages = diskImages;
                // drive must be 0, 1 or -2 here, since DiskSource throws IllegalArgumentException
                // for -1 and that propagates out of this constructor.
                diskSource = new DiskSource(false, drive, diskImages);
            }
        }

        @Override
        @WorkerThread
        public final void boot(String auto) throws IllegalAccessException {
            // auto is not used: the base boot and both child boots get null, so nothing is typed.
            // Each child boot also runs MediaSource.boot, so the readiness wait and boot report
            // happen once per source. Disc labels come first, then the tape's, joined with ", ".
            super.boot(null);
            labels.delete(0, labels.length());

            if (diskSource != null) {
                diskSource.boot(null);
                final String label = diskSource.getLabel();
                if (!"-".equals(label)) {
                    labels.append(label);
                }
            }

            if (tapeSource != null) {
                tapeSource.boot(null);
                final String label = tapeSource.getLabel();
                if (!"-".equals(label)) {
                    if (labels.length() > 0) labels.append(", ");
                    labels.append(label);
                }
            }
        }

        @Override
        public final void selectImage(int n) throws IllegalAccessException {
            // n counts only images in this source's array that pass isValidDisk, and the same n is
            // handed to the disk source. This source's diskIndex becomes -2, so its own base boot
            // has no title to report. Without a disk source, or with n past the last disc, it
            // throws.
            if (diskSource != null) {
                if (n < 0) {
                    diskSource.selectImage(n);
                    diskIndex = -2; // meaning "no image"
                    return;
                } else {
                    int j = 0;
                    for (Gallery.ImageData disc : images) {
                        if (isValidDisk(disc)) {
                            if (j++ == n) {
                                diskSource.selectImage(n);
                                diskIndex = -2; // meaning "no image"
                                return;
                            }
                        }
                    }
                }
            }
            throw new IllegalAccessException(App.getInstance().getString(R.string.label_no_image_found));
        }

        @Override
        @NonNull
        public final String getLabel() {
            return labels.length() > 0 ? labels.toString() : "-";
        }
    }

    /**
     * Empties a slot on boot: -1 ejects the tape, and 0 or 1 the matching floppy; the constructor
     * rejects any other value.
     */
    public final class EjectSource extends MediaSource {
        public final int drive;
        public String label = "-";

        public EjectSource(int drive) {
            super(false);

            if (drive < -1 || drive > 1) {
                throw new IllegalArgumentException("Invalid drive: " + drive);
            }
            this.drive = drive;
            diskIndex = -2; // no image
        }

        @Override
        @WorkerThread
        public final void boot(String auto) {
            try {
                // diskIndex is -2, so the base boot never reaches selectImage, its only source of
                // this exception; the catch only logs.
                super.boot(null);
            } catch (IllegalAccessException e) {
                log.e(e);
            }

            if (drive == -1) {
                computer.tapeEject();
                label = App.getInstance().getString(R.string.label_tape_deck);

            } else {
                // eject through the drive's eject button
                final int old = computer.getCurrentDrive();
                // The current drive is switched only for the eject and then restored, so the
                // selected drive is unchanged afterwards.
                computer.setCurrentDrive(drive);
                computer.eject();
                computer.setCurrentDrive(old);
                label = drive == 0 ? "A:" : "B:";
            }
        }

        @Override
        @NonNull
        public final String getLabel() {
            return label;
        }
    }

    /**
     * Base source, also used as is when there are no media. boot selects the first image if none
     * was chosen, reports a boot event and waits for the computer. It then resets when asked and
     * waits out bootDelay from the last reset. Subclasses call super.boot first and then load
     * their image.
     */
    public class MediaSource {
        public final Gallery.ImageData[] images;
        public final boolean resetOnBoot;

        public long bootDelay = 5000;
        /**
         * -3 means no choice made yet, -2 means no image, and 0 upwards indexes images.
         */
        public int diskIndex = -3; // initially, indicates no disk has been selected

        public MediaSource(boolean reset, Gallery.ImageData... disks) {
            if (log.isEnabled(Logger.Level.DEBUG)) {
                log.d("Creating " + this.getClass().getSimpleName() + " for " + Arrays.deepToString(disks) +
                        (reset ? ", will reset" : ""));
            }
            resetOnBoot = reset;
            images = disks;
        }

        /**
         * Plain substring tests, so any of the five schemes anywhere in the title makes the image
         * non-persistable; the content name must also be a writable file.
         */
        public static boolean isPersistable(Gallery.ImageData disk) {
            return disk.title != null &&
                    !disk.title.contains("http://") && !disk.title.contains("https://") &&
                    !disk.title.contains("asset://") && !disk.title.contains("content://") &&
                    !disk.title.contains("ftp://") && (new File(disk.contentName).canWrite());
        }

        /**
         * An interrupt ends the sleep early and is logged only at debug level; the thread's
         * interrupt flag stays cleared, as Thread.sleep clears it when throwing.
         */
        public static void sleepQuietly(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                if (log.isEnabled(Logger.Level.DEBUG))
                    log.d(e);
            }
        }

        @WorkerThread
        public void boot(String auto) throws IllegalAccessException {
            // Only an unchosen source auto-selects, so an earlier selectImage call is kept;
            // selectImage(-1) takes the first non-null image or throws.
            if (diskIndex == -3) { // default behavior
                selectImage(-1);
            }

            // With no image the title is null, and the report carries only the source type and any
            // boot command.
            String title = (diskIndex != -2) ? images[diskIndex].title : null;
            final Bundle params = new Bundle();

            UriParser u = new UriParser(title);

            params.putString("content_type", this.getClass().getSimpleName());
            if (u.path != null) {
                params.putString("domain", u.path);
            }
            if (u.name != null) {
                params.putString("filename", u.name);
            }

            if (auto != null) {
                // An empty command is reported as "autoboot", the same way the sources treat it.
                params.putString("boot_command", "".equals(auto) ? "autoboot" : auto);
            }

            final RequestQueue queue = App.getInstance().reporter.queue;
            queue.enqueue(new ContentRequest(queue, null, "boot", params, false));

            log.v("Waiting for computer to be ready...");

            // Polls every 200 ms with no timeout, so boot blocks its worker thread until the
            // computer is running.
            while (!computer.isRunning()) {
                sleepQuietly(200);
            }

            if (resetOnBoot) {
                computer.reset();
            }

            // Waits until bootDelay has passed since the last reset. A reset 1200 ms ago with the
            // default 5000 gives a 3800 ms sleep; a reset more than 5000 ms ago gives no wait.
            long stalled = Switches.lastResetTimestamp + bootDelay - System.currentTimeMillis();
            if (stalled > 0) {
                sleepQuietly(stalled);
            }

            log.v("...done");
        }

        /**
         * n = -1 scans from index 0 for the first non-null image. n of 0 or more accepts only
         * images[n], and n below -1 checks index 0 only; a null entry or an index past the end
         * throws. Example with {null, A}: -1 picks 1, 0 throws, 1 picks 1. A null or empty array
         * gives -2 without throwing.
         */
        public void selectImage(int n) throws IllegalAccessException {

            if (images == null || images.length == 0) {
                diskIndex = -2; // meaning "no image"
                return;
            }

            int index = Math.max(n, 0);
            while (index < images.length) {
                if (images[index] != null) {
                    diskIndex = index;
                    return;
                }
                if (n != -1) {
                    break;
                }
                ++index;
            }
            throw new IllegalAccessException(App.getInstance().getString(R.string.label_no_image_found));
        }

        /**
         * Types a tape start command, prefixed with |TAPE and a newline unless the model name is
         * CPC464T. An empty command or "autoboot" types RUN" alone, and any other text is typed
         * unchanged. After 1000 ms a newline is typed as Return; on a 6128, "GAME" becomes |TAPE,
         * newline, GAME, then Return.
         */
        public final void autoType(String auto) {
            if (auto == null) {
                return;
            }
            if (auto.equals("") || auto.equals("autoboot")) {
                log.d("Trying to autoboot...");
                computer.BasicAutoType((computer.CPCname.equals("CPC464T") ? "" : "|TAPE\n") + "RUN\"");

            } else {
                log.d("Running: " + auto);
                computer.BasicAutoType((computer.CPCname.equals("CPC464T") ? "" : "|TAPE\n") + auto);
            }

            sleepQuietly(1000);

            // Press Return
            computer.BasicAutoType("\n");
        }

        /**
         * Subclasses return their loaded drive names or the tape deck label; "-" means nothing
         * loaded, which MultiDiskSource checks to skip empty labels.
         */
        @NonNull
        public String getLabel() {
            return "-";
        }
    }
}
