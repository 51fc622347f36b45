// Stand-in for the emulator engine's CPC machine (jemu.system.cpc.CPC), which is not part of this project.
// No CPU and no ROMs: it keeps the state the app sets and reads (model, running, drives and their
// disks, tape deck, pressed keys, typed text), draws plain frames on its own thread and hands them
// to Emulator.renderFrame(), reads the disk and tape bytes it is given, and plays the drive and tape
// sounds.
package jemu.system.cpc;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

import jemu.core.device.Computer;
import jemu.core.device.Device;
import jemu.core.device.floppy.Drive;
import jemu.core.renderer.Renderer;
import jemu.core.samples.Samples;
import jemu.settings.Settings;
import jemu.ui.Switches;

import cyrovio.azimuth.App;
import cyrovio.azimuth.Emulator;
import cyrovio.azimuth.ui.emu.EmulatorFragment;
import cyrovio.azimuth.util.TranslatedKeyEvent;

/**
 * The CPC as the app sees it. Text typed into it is read line by line, as BASIC would take it, for
 * the commands that work the drives and the tape deck.
 */
public class CPC extends Computer {
    /** Screen and border colours per monitor mode (Settings.monitorMode 0 to 5). */
    private static final int[] SCREEN_COLOURS = {
            0xff000080, 0xff000060, 0xff003000, 0xff404040, 0xff202020, 0xff100070 };
    private static final int[] BORDER_COLOURS = {
            0xff0000ff, 0xff2020c0, 0xff00a000, 0xffa0a0a0, 0xffc0c0c0, 0xff4040ff };
    /** Size of the screen inside the border. */
    private static final int SCREEN_WIDTH = 640, SCREEN_HEIGHT = 400;
    private static final long FRAME_MILLIS = 20;
    /** Bytes of tape read per frame: about 1600 baud. */
    private static final int TAPE_STEP = 4;
    /** Frames the motor runs for a read of the disk. */
    private static final int DRIVE_ACCESS_FRAMES = 50;

    /** The tape in the deck. */
    public static byte[] tapesample;
    public static int tapeBandPosition;
    /** Set while the machine runs the tape motor. */
    public static boolean tapeRelay;

    public String CPCname;
    public boolean tapeloaded, tapeRec, tapePlay, playing, fromautoboot;
    /** Tape position last shown. */
    public int lastTapebandposition;
    public CPCDiscImage dskImageA, dskImageB;

    private Renderer renderer;
    private Drive[] drives;
    private final Vector<Device> devices = new Vector<>();
    private int currentDrive;
    /** True after |TAPE, false after |DISC. */
    private boolean tapeInput;
    /** Set after RUN" or LOAD" from tape: the next key starts the tape. */
    private boolean waitingForTapeKey;
    private boolean z80Turbo;
    private volatile boolean running;
    private volatile boolean disposed;
    private Thread frameThread;

    private final Set<Integer> pressedKeys = new LinkedHashSet<>();
    private final StringBuilder typedText = new StringBuilder();
    private final StringBuilder pendingText = new StringBuilder();
    /** Where the line being typed starts in {@link #typedText}. */
    private int lineStart;

    public CPC(String name) {
        super(name);
        CPCname = name;
    }

    public void initialise() {
        renderer = new Renderer("Renderer");
        drives = new Drive[] { new Drive("Drive A:"), new Drive("Drive B:") };
        GateArray.cpc = new GateArray(this);
        devices.add(renderer);
        devices.add(GateArray.cpc);
        devices.add(drives[0]);
        devices.add(drives[1]);
        devices.add(new Device("Tape deck"));
        // a new machine has an empty tape deck
        tapesample = null;
        tapeBandPosition = 0;
        tapeRelay = false;
        tapeInput = defaultTapeInput();
    }

    /** A CPC 464 reads from tape until told otherwise. */
    private boolean defaultTapeInput() {
        return CPCname.toUpperCase(Locale.ROOT).startsWith("CPC464");
    }

    /**
     * Runs the machine; the first call starts the frame thread.
     */
    public synchronized void start() {
        running = true;
        if (frameThread == null && !disposed) {
            frameThread = new Thread(this::runFrames, "Frames " + CPCname);
            frameThread.setDaemon(true);
            frameThread.start();
        }
    }

    public void stop() {
        running = false;
    }

    public synchronized void dispose() {
        disposed = true;
        running = false;
        if (frameThread != null) {
            frameThread.interrupt();
            frameThread = null;
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * @return 3 while running, when the machine takes keys; else 0
     */
    public int getMode() {
        return running ? 3 : 0;
    }

    public void reset() {
        boolean motorWasOn;
        synchronized (this) {
            Switches.lastResetTimestamp = System.currentTimeMillis();
            pressedKeys.clear();
            typedText.setLength(0);
            pendingText.setLength(0);
            lineStart = 0;
            currentDrive = 0;
            tapeInput = defaultTapeInput();
            waitingForTapeKey = false;
            motorWasOn = playing;
            playing = false;
            tapeRelay = false;
        }
        if (motorWasOn) {
            Samples.TAPEMOTOR.stop();
            Samples.RELAISOFF.play();
            updateTapeUi();
        }
    }

    public void reSync() {
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public Vector<Device> getDevices() {
        return devices;
    }

    public Drive[] getFloppyDrives() {
        return drives;
    }

    public Drive getDrive(int drive) {
        return (drive == 0 || drive == 1) ? drives[drive] : null;
    }

    public synchronized int getCurrentDrive() {
        return currentDrive;
    }

    public synchronized void setCurrentDrive(int drive) {
        currentDrive = drive;
    }

    /**
     * Ejects the disk of the current drive.
     */
    public void eject() {
        int drive;
        synchronized (this) {
            drive = currentDrive;
            if (drive == 0) {
                dskImageA = null;
            } else {
                dskImageB = null;
            }
        }
        drives[drive].eject();
    }

    /**
     * Puts a disk into a drive.
     *
     * @param name the name the disk is saved under, or null for a read-only disk
     */
    public void DSK_Load(String name, byte[] data, int drive) {
        CPCDiscImage image = new CPCDiscImage(name, data);
        synchronized (this) {
            if (drive == 1) {
                dskImageB = image;
            } else {
                dskImageA = image;
            }
        }
        drives[drive == 1 ? 1 : 0].insert(image);
    }

    /**
     * Boots the disk in a drive: runs its first program, or starts CP/M when it has none. The
     * second argument is not used by this machine.
     */
    public void bootDisk(int drive, boolean option) {
        CPCDiscImage image;
        String prefix;
        synchronized (this) {
            image = drive == 1 ? dskImageB : dskImageA;
            prefix = (tapeInput ? "|DISC:" : "") + (drive != currentDrive ? (drive == 1 ? "|B:" : "|A:") : "");
        }
        String program = image == null ? null : image.getBootProgram();
        BasicAutoType(program == null ? "|CPM" : prefix + "RUN\"" + program + "\"");
    }

    /**
     * Puts a tape into the deck, with its play key down.
     */
    public void CDT_Load(String name, byte[] data) {
        synchronized (this) {
            tapesample = data;
            tapeBandPosition = 0;
            lastTapebandposition = 0;
            tapeloaded = true;
            tapeRec = false;
            tapePlay = true;
            playing = false;
            tapeRelay = false;
        }
        Samples.TAPEINSERT.play();
        updateTapeUi();
    }

    public void tapeEject() {
        boolean motorWasOn;
        synchronized (this) {
            motorWasOn = playing;
            tapesample = null;
            tapeBandPosition = 0;
            lastTapebandposition = 0;
            tapeloaded = false;
            tapeRec = false;
            tapePlay = false;
            playing = false;
            tapeRelay = false;
            waitingForTapeKey = false;
        }
        if (motorWasOn) {
            Samples.TAPEMOTOR.stop();
        }
        Samples.TAPESTOP.play();
        updateTapeUi();
    }

    /**
     * Winds the tape back to its start and stops it there, relay off; the play key stays down.
     */
    public void rewind() {
        synchronized (this) {
            playing = false;
            tapeRelay = false;
            tapeBandPosition = 0;
            lastTapebandposition = 0;
        }
        Samples.TAPEMOTOR.stop();
        Samples.TAPEMOTOR.play();
        updateTapeUi();
    }

    public void tapeSave(File file) throws IOException {
        byte[] tape = tapesample;
        if (tape == null) {
            throw new IOException("No tape in the deck");
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(tape);
        }
    }

    /**
     * Shows the tape deck's state on the emulator screen of the active activity.
     */
    public void updateTapeUi() {
        App app = App.getInstance();
        FragmentActivity activity = app == null ? null : app.getActiveActivity();
        if (activity == null) {
            return;
        }
        final char status;
        final String counter;
        synchronized (this) {
            status = playing ? (tapeRec ? '\u25CF' : '\u25BA') : '\u25A0';
            counter = String.format(Locale.US, "%03d", counter(tapeBandPosition));
        }
        activity.runOnUiThread(() -> {
            Fragment fragment = App.getCurrentFragment(activity);
            if (fragment instanceof EmulatorFragment) {
                EmulatorFragment emulatorFragment = (EmulatorFragment) fragment;
                emulatorFragment.updateDrive(-1, Emulator.DriveState.fromDriveIndex(this, -1));
                emulatorFragment.updateTapeStatus(status, counter);
            }
        });
    }

    private static int counter(int position) {
        return (position >> 8) % 1000;
    }

    /**
     * @return the files on the disk in a drive, or null
     */
    public String[] getDir(int drive) {
        CPCDiscImage image;
        synchronized (this) {
            image = drive == 1 ? dskImageB : drive == 0 ? dskImageA : null;
        }
        return image == null ? null : image.getDir();
    }

    /**
     * Types text and then Return, unless the text ends with one.
     */
    public void BasicAutoType(String text) {
        synchronized (this) {
            pendingText.append(text);
            if (!text.endsWith("\n")) {
                pendingText.append('\n');
            }
        }
        if (running) {
            AutoType();
        }
    }

    /**
     * Types the text waiting to be typed.
     */
    public void AutoType() {
        int access = 0;  // bit 0: drive A, bit 1: drive B
        boolean startTape = false;
        synchronized (this) {
            for (int i = 0; i < pendingText.length(); i++) {
                char c = pendingText.charAt(i);
                typedText.append(c);
                if (waitingForTapeKey) {  // "Press PLAY then any key"
                    waitingForTapeKey = false;
                    startTape = tapeloaded && tapePlay;
                    lineStart = typedText.length();
                } else if (c == '\n') {
                    access |= enter(typedText.substring(lineStart, typedText.length() - 1));
                    lineStart = typedText.length();
                }
            }
            pendingText.setLength(0);
        }
        for (int drive = 0; drive < 2; drive++) {
            if ((access & (1 << drive)) != 0) {
                drives[drive].access(DRIVE_ACCESS_FRAMES);
            }
        }
        if (startTape) {
            startTape();
        }
    }

    /**
     * Takes a line entered with Return.
     *
     * @return the drives the line reads, as bits
     */
    private int enter(String line) {
        int access = 0;
        for (String statement : line.toUpperCase(Locale.ROOT).split(":")) {
            statement = statement.replace(" ", "");
            if (statement.startsWith("|TAPE")) {
                tapeInput = true;
            } else if (statement.startsWith("|DISC")) {
                tapeInput = false;
            } else if (statement.equals("|A") || statement.equals("|B")) {
                currentDrive = statement.charAt(1) - 'A';
            } else if (statement.startsWith("|CPM")) {
                access |= 1;
            } else if (statement.startsWith("|DIR")) {
                access |= 1 << currentDrive;
            } else if (statement.startsWith("RUN\"") || statement.startsWith("LOAD\"")
                    || statement.startsWith("CHAIN\"") || statement.equals("CAT")) {
                if (tapeInput) {
                    waitingForTapeKey = true;
                } else {
                    access |= 1 << currentDrive;
                }
            }
        }
        return access;
    }

    private void startTape() {
        synchronized (this) {
            playing = true;
            tapeRelay = true;
        }
        Samples.RELAIS.play();
        Samples.TAPEMOTOR.loopIfNotLooping();
        updateTapeUi();
    }

    public void keyPressed(int key) {
        boolean startTape;
        synchronized (this) {
            pressedKeys.add(key);
            startTape = waitingForTapeKey && tapeloaded && tapePlay;
            waitingForTapeKey = false;
        }
        if (startTape) {
            startTape();
        }
    }

    public synchronized void keyReleased(int key) {
        pressedKeys.remove(key);
    }

    public void keyPressed(TranslatedKeyEvent key) {
        keyPressed(key.getKeyCode());
    }

    public void keyReleased(TranslatedKeyEvent key) {
        keyReleased(key.getKeyCode());
    }

    /**
     * @return the keys held down now
     */
    public synchronized Set<Integer> getPressedKeys() {
        return new LinkedHashSet<>(pressedKeys);
    }

    /**
     * @return the text typed since the last reset
     */
    public synchronized String getTypedText() {
        return typedText.toString();
    }

    /** The machine has no sound chip. */
    public void initSoundPlayers() {
    }

    public void disposeSoundPlayers() {
    }

    /**
     * Only stores the flag: frames still come every FRAME_MILLIS, unlike the engine, where turbo
     * runs the emulated Z80 faster.
     */
    public synchronized void setZ80Turbo(boolean turbo) {
        z80Turbo = turbo;
    }

    public synchronized boolean isZ80Turbo() {
        return z80Turbo;
    }

    private void runFrames() {
        while (!disposed) {
            if (running) {
                try {
                    frame();
                } catch (RuntimeException e) {
                    logger.e("Frame failed", e);
                }
            }
            try {
                Thread.sleep(FRAME_MILLIS);
            } catch (InterruptedException e) {
                logger.v("Frame thread interrupted");
            }
        }
    }

    private void frame() {
        AutoType();
        for (Drive drive : drives) {
            drive.tick();
        }
        tapeFrame();
        draw();
        Emulator emulator = Emulator.current();
        if (emulator != null && emulator.computer == this) {
            emulator.renderFrame();
        }
    }

    /** Moves a playing tape on, and stops the motor at its end. */
    private void tapeFrame() {
        boolean ended, moved;
        synchronized (this) {
            if (!playing) {
                return;
            }
            int length = tapesample == null ? 0 : tapesample.length;
            tapeBandPosition = Math.min(length, tapeBandPosition + TAPE_STEP);
            ended = tapeBandPosition >= length;
            moved = counter(tapeBandPosition) != counter(lastTapebandposition);
            if (ended) {
                playing = false;
                tapeRelay = false;
            }
            if (ended || moved) {
                lastTapebandposition = tapeBandPosition;
            }
        }
        if (ended) {
            Samples.TAPEMOTOR.stop();
            Samples.RELAISOFF.play();
        }
        if (ended || moved) {
            updateTapeUi();
        }
    }

    /** Fills the screen with the colour of the monitor mode, inside a border. */
    private void draw() {
        int width = renderer.width, height = renderer.height;
        int[] pixels = renderer.pixels;
        if (pixels == null || width == 0 || height == 0) {
            return;
        }
        int mode = Settings.monitorMode;
        if (mode < 0 || mode >= SCREEN_COLOURS.length) {
            mode = 0;
        }
        int left = Math.max(0, (width - SCREEN_WIDTH) / 2), right = Math.min(width, left + SCREEN_WIDTH);
        int top = Math.max(0, (height - SCREEN_HEIGHT) / 2), bottom = Math.min(height, top + SCREEN_HEIGHT);
        Arrays.fill(pixels, 0, top * width, BORDER_COLOURS[mode]);
        for (int y = top; y < bottom; y++) {
            int row = y * width;
            Arrays.fill(pixels, row, row + left, BORDER_COLOURS[mode]);
            Arrays.fill(pixels, row + left, row + right, SCREEN_COLOURS[mode]);
            Arrays.fill(pixels, row + right, row + width, BORDER_COLOURS[mode]);
        }
        Arrays.fill(pixels, bottom * width, height * width, BORDER_COLOURS[mode]);
    }
}
