/*
 * Shows the emulator's screen and passes user input to the emulator. A TextureView surface
 * callback starts a renderer thread. That thread waits on LOCK_RENDERER until frameReady is true,
 * copies availableFrame (guarded by LOCK_FRAME) into a fixed-size bitmap, draws the clipped
 * visible area scaled into the view, and then clears frameReady so the next frame can be written.
 * Key events from the keyboard consumer or the IME go either to the joystick input handler or,
 * once translated, to the emulator; held keys are timestamped for a periodic flush task. Drive
 * icons for tape, A: and B: receive status updates, deferred until the icons exist, and each icon
 * has a context menu whose LOAD/RUN commands come from the disk directory. Lifecycle callbacks
 * start and stop the emulated machine and its sound, swap the on-screen controller fragment and
 * consume a pending launch URI, while subclasses supply the joystick/arrow-key modes and how drive
 * and tape status are shown.
 */
package cyrovio.azimuth.ui.emu;

import static com.noveogroup.android.log.Logger.Level.VERBOSE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Size;
import android.view.ContextMenu;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.Navigation;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.TelemetryLoggerManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.concurrent.Executors;

import jemu.core.device.internalfilesystem.FileNameUtil;
import jemu.core.samples.Samples;
import jemu.settings.Settings;
import jemu.system.cpc.CPC;
import jemu.ui.Switches;

import cyrovio.azimuth.App;
import cyrovio.azimuth.Emulator;
import cyrovio.azimuth.Emulator.DriveState;
import cyrovio.azimuth.R;
import cyrovio.azimuth.content.Gallery;
import cyrovio.azimuth.ui.HandheldActivity;
import cyrovio.azimuth.ui.TvActivity;
import cyrovio.azimuth.ui.emu.keyevent.AndroidImeKeyEvent;
import cyrovio.azimuth.ui.emu.keyevent.CpcKeyEvent;
import cyrovio.azimuth.util.TranslatedKeyEvent;
import cyrovio.azimuth.util.ui.FixedAspectRatioFrameLayout;
import cyrovio.azimuth.util.ui.KeyboardConsumer;

import keys.HostKeyEvent;
import keys.KeyState;

import app.emulation.DispatchTask;
import app.emulation.DriveUiTask;
import app.emulation.EmulatorThreadFactory;
import app.emulation.EmulatorTimerTask;
import app.emulation.KeyEventFlushTask;
import app.emulation.SubscriptionManager;

import app.input.JoystickFragment;

import app.launch.FileLauncher;
import app.launch.ImageFile;

/**
 * Game emulator, interact with game controller/keyboard
 */
@Keep
public abstract class EmulatorFragment extends Fragment implements TextureView.SurfaceTextureListener, View.OnKeyListener, Runnable {
    /**
     * Indexes into the parallel DEBUG_DSK_SIZE, DEBUG_DSK_NAME and DEBUG_DSK_BOOT arrays;
     * DEBUG_LOAD_DSK picks the entry that onDebugDiskLongClick loads.
     */
    private static final int DEBUG_DSK_GAME = 0, DEBUG_DSK_CRTC = 1, DEBUG_DSK_RAM = 2, DEBUG_DSK_CPC4MB = 3, DEBUG_DSK_DIGIBLASTER = 4, DEBUG_DSK_PLAYCITY = 5;
    private static final int DEBUG_DSK_BIG_LETTERS = 6;

    private static final int DEBUG_LOAD_DSK = -1;
    public static final int UI_THREAD_TIMEOUT_MS = 1000;
    /**
     * Buffer size in bytes allocated for each debug image, in the same order as DEBUG_DSK_NAME.
     */
    private static final int[] DEBUG_DSK_SIZE = { 0x7300, 194816, 194816, 194816, 194816, 194816, 194816 };
    private static final String[] DEBUG_DSK_NAME = { "1942exom.dsk", "crtc.dsk", "ram.dsk", "E-RAM_Test_2014.dsk", "DigitalOrgasm.dsk", "ReSeT10.dsk", "Big_Letters.dsk" };
    /**
     * Name handed to boot() for each debug image, in the same order as DEBUG_DSK_NAME.
     */
    private static final String[] DEBUG_DSK_BOOT = { "1942EXOM", "LISTING2.BAS", "RAMTEST.BIN", "ERAM-TST.BAS", "DORGASM", "", ""};

    /**
     * The FPS overlay setup in onSurfaceTextureAvailable and the drawing in updateImage both run
     * only when this paint is non-null; debugFpsX and debugFpsY place the text near the
     * bottom-right corner of the surface.
     */
    private static final Paint DEBUG_FPS_PAINT = null;
    private float debugFpsX, debugFpsY;

    /**
     * Shared by every instance; its VERBOSE level also gates the debug timing totals kept in
     * updateImage and run().
     */
    public static final Logger logger = TelemetryLoggerManager.getLogger();

    /**
     * Monitor screen frame, as seen by the player. Visible area is smaller, handled by {@link #clipRect}.
     */
    private Rect dstRect;

    /**
     * Emulator image raster. Never changes dimensions.
     */
    private Bitmap emulatorRaster = null;

    /**
     * Rectangular area to offset the image bitmap.
     */
    private final Rect clipRect;

    /**
     * Guards {@link #availableFrame}.
     */
    public final Object LOCK_FRAME = new Object();

    public static final boolean DEBUG_RENDERER_VERBOSE = false;
    private static final boolean DEBUG_RENDERER = false;

    /**
     * Synchronize renderer with CPC.
     */
    public final Object LOCK_RENDERER = new Object();

    /**
     * Contains a full frame rendered by the emulator.
     */
    public volatile int[] availableFrame = null;

    /**
     * This is the Renderer thread.
     */
    public volatile Thread renderer = null;

    /**
     * Incremented in {@link #run()}.
     */
    private int frames;

    /**
     * Current number of frames per second sent to the device.
     */
    public volatile float fps = -1;

    /**
     * Timestamp (in ms) indicating the last time {@link #fps} was calculated. Set to -1 before rendering starts.
     */
    private long fpsLastSnapshot = -1;

    /**
     * Drive icon views indexed by drive slot + 1: index 0 is tape, 1 is A:, 2 is B:. An entry that
     * is still null makes updateDrive defer the status it receives.
     */
    public final View[] actionDrives = new View[3];

    /**
     * Holds, per actionDrives index, a status that arrived while that icon was null; the entry is
     * cleared once the status is applied.
     */
    private final DriveState[] lastDriveStatus = new DriveState[3];

    /**
     * The drive view whose context menu was last built; onContextItemSelected reads it to find the
     * target drive, then clears it.
     */
    private View viewOpenMenu = null;

    public FloatingActionButton fab = null;

    /**
     * Emulator screen view. This is where we get surface callbacks, too.
     */
    public TextureView display = null;

    /**
     * In portrait, true unless the joystick controller is shown.
     */
    public boolean keyboardOnPortrait = true;

    /**
     * True when the device is in landscape orientation.
     */
    public boolean landscape;

    /**
     * Focusable view that receives hardware keys and shows or hides the soft keyboard; onResume
     * makes this fragment its key listener and onPause removes it.
     */
    public KeyboardConsumer keyboardConsumer;

    /**
     * Current controller.
     */
    public Fragment controller;

    /**
     * Anti-aliased paint used when the raster is scaled from clipRect into dstRect.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public abstract boolean isJoystickMode();

    public abstract boolean isArrowKeysMode();

    public abstract void updateVisibleDrive(int driveIndex, DriveState status);

    public abstract void updateTapeStatus(char status, String counter);

    /**
     * Millisecond totals for the renderer phases (drawing, waiting, bitmap copy, canvas lock),
     * added to only when VERBOSE logging is on.
     */
    private long debugRenderFrame, debugSleeping, debugCopyBitmap, debugLockCanvas;

    public EmulatorFragment() {
        // Visible part of the emulator raster.
        Size size = Emulator.screenSize;
        // Crops the border from the raster using integer fractions of the screen size; for
        // example, an 800x600 screen gives left 40, top 50, right 760, bottom 564.
        clipRect = new Rect(
                size.getWidth() / 20, size.getHeight() / 12,
                size.getWidth() * 38 / 40, size.getHeight() * 47 / 50
        );
    }

    /**
     * Loads the debug disk image from the assets into drive A:.
     */
    private boolean onDebugDiskLongClick(View view) {
        // The asset is read into memory on the calling thread, and the insert-and-boot runs on a
        // new thread. Clearing Switches.diskImages first also removes the image-switch entries
        // from the drive context menu.
        try {
            // Read CPC image into memory, then start thread.
            byte[] dskImage = new byte[DEBUG_DSK_SIZE[DEBUG_LOAD_DSK]];
            String path = "dsk/" + DEBUG_DSK_NAME[DEBUG_LOAD_DSK];
            App.getInstance().getAssets().open(path).read(dskImage, 0, dskImage.length);
            new Thread(() -> {
                try {
                    Switches.diskImages = null;
                    Emulator.current().new DiskSource(true, 0,
                            new Gallery.ImageData(DEBUG_DSK_NAME[DEBUG_LOAD_DSK], null, path, dskImage)).boot(DEBUG_DSK_BOOT[DEBUG_LOAD_DSK]);
                } catch (IllegalAccessException e) {
                    logger.e(e);
                }
                // Toasts must be created on the UI thread, so the message is posted back with
                // runOnUiThread after boot() returns or fails.
                getActivity().runOnUiThread(() -> Toast.makeText(getContext(), DEBUG_DSK_NAME[DEBUG_LOAD_DSK] + " now available on drive A:", Toast.LENGTH_LONG).show());
            }).start();
        } catch (IOException e) {
            logger.e(e);
        }
        // The long click is reported as consumed even when reading the asset failed.
        return true;
    }

    /**
     * Called from the surface callbacks, and synchronized with updateImage so the raster cannot be
     * recycled in the middle of a draw. A width or height of 0 releases the raster. Otherwise the
     * raster is created once at the emulator's screen size, and only dstRect follows the view
     * size.
     */
    private synchronized void updateBitmap(int width, int height) {
        if (width == 0 || height == 0) {
            if (emulatorRaster != null) {
                emulatorRaster.recycle();
            }
            emulatorRaster = null;
            return;
        }
        if (emulatorRaster == null) {
            Size size = Emulator.screenSize;
            emulatorRaster = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        }
        dstRect = new Rect(0, 0, width, height);
    }

    @SuppressLint("DefaultLocale")
    private synchronized void updateImage() {
        long time = 0;
        int width = emulatorRaster.getWidth();
        if (logger.isEnabled(VERBOSE)) {
            time = System.currentTimeMillis();
        }
        synchronized (LOCK_FRAME) {
            if (availableFrame != null) {
                emulatorRaster.setPixels(availableFrame, 0, width, 0, 0, width, emulatorRaster.getHeight());
            }
        }
        if (logger.isEnabled(VERBOSE)) {
            debugCopyBitmap += System.currentTimeMillis() - time;
            time = System.currentTimeMillis();
        }
        // lockCanvas returns null when the TextureView's surface is not ready; in that case
        // nothing is drawn for this frame.
        Canvas canvas = display.lockCanvas(null);
        if (logger.isEnabled(VERBOSE)) {
            debugLockCanvas += System.currentTimeMillis() - time;
            time = System.currentTimeMillis();
        }
        if (canvas != null) {
            // Only the clipRect part of the raster is drawn, stretched to fill dstRect, so the
            // border is cropped and the image takes the view's proportions.
            canvas.drawBitmap(emulatorRaster, clipRect, dstRect, paint);
            if (DEBUG_FPS_PAINT != null) {
                Emulator emulator = Emulator.current();
                if (emulator != null) {
                    // The emulator's own rate is drawn 70 px above the renderer's rate, which is
                    // the fps field of this fragment.
                    canvas.drawText(String.format("CPC %.2f", emulator.fps), debugFpsX, debugFpsY - 70, DEBUG_FPS_PAINT);
                }
                canvas.drawText(String.format("GPU %.2f", fps), debugFpsX, debugFpsY, DEBUG_FPS_PAINT);
            }
        } else {
            logger.w("TextureView not ready, dropping frame");
        }
        display.unlockCanvasAndPost(canvas);
        if (logger.isEnabled(VERBOSE)) {
            debugRenderFrame += System.currentTimeMillis() - time;
        }
    }

    /**
     * Returns false and leaves the controller in place when a keyboard class is configured, or
     * when a non-TV device is in landscape and the CPC keyboard is enabled for landscape.
     * Otherwise it returns true and, unless only a physical keyboard is allowed, removes the
     * controller fragment at once with commitNow and requests the soft keyboard.
     */
    public boolean checkForAndroidKeyboard() {
        if (Settings.keyboardClass != null || !App.getInstance().isTelevision && landscape && Settings.cpcKeyboardInLandscape) {
            return false;
        }
        if (!Settings.physicalKeyboardOnly) {
            if (controller != null) {
                getChildFragmentManager().beginTransaction().remove(controller).commitNow();
                controller = null;
            }
            keyboardConsumer.requestKeyboard();
        }
        return true;
    }

    /**
     * Replays the deferred statuses: index i maps back to drive slot i - 1, so index 0 replays the
     * tape. If an icon is still null, updateDrive stores the status again.
     */
    public void checkForLateDriveUpdates() {
        for (int i = 0; i < 3; ++i) if (lastDriveStatus[i] != null) {
            if (logger.isEnabled(VERBOSE)) logger.v("Late Updating drive " + (i - 1));
            if (actionDrives[i] == null) logger.w("Drive %d icon is still unavailable!", i - 1);
            updateDrive(i - 1, lastDriveStatus[i]);
        }
    }

    /**
     * Drive slots -1 (tape), 0 (A:) and 1 (B:) map to {@link #actionDrives} indexes 0 to 2.
     * If the icon is not yet available, the status is kept for {@link #checkForLateDriveUpdates()}.
     */
    public void updateDrive(int driveSlot, @NonNull DriveState status) {
        // Only slots -1, 0 and 1 are handled; any slot of 2 or more is ignored. For example, slot
        // 0 (A:) uses index 1.
        if (driveSlot < 2) {
            if (actionDrives[driveSlot + 1] == null) {
                if (logger.isEnabled(VERBOSE))
                    logger.v("Drive " + driveSlot + " icon not ready, deferring status=" + status);
                lastDriveStatus[driveSlot + 1] = status;
            } else {
                // The tag holds the current status; onCreateContextMenu compares it with
                // LOADED_READ_ONLY.
                actionDrives[driveSlot + 1].setTag(status);
                updateVisibleDrive(driveSlot, status);
                lastDriveStatus[driveSlot + 1] = null;
            }
        }
    }

    /**
     * Convert slot ({@link #actionDrives} index) back to {@link Emulator} drive index: -1 tape, 0 A:, 1 B:, -2 none.
     */
    public int drive(View which) {
        // Matches by identity against the three icons, so null or any other view yields -2.
        int drive = -2;
        if (which == actionDrives[0]) drive = -1;
        else if (which == actionDrives[1]) drive = 0;
        else if (which == actionDrives[2]) drive = 1;
        return drive;
    }

    /**
     * Launch selection dialog for inserting content in the selected drive.
     */
    public void load(int drive, String target, String message) {
        // The emulator is created first so that CPC.tapeRelay is checked against a live machine;
        // while tape relay is on, no dialog opens. The target drive, plus an optional extra keyed
        // by target, travel as navigation arguments.
        Emulator.getOrCreate();
        if (CPC.tapeRelay) return;
        Bundle args = new Bundle();
        args.putInt("cyrovio.azimuth.target_drive", drive);
        if (target != null) {
            args.putString(target, message);
        }
        Navigation.findNavController(display).navigate(R.id.action_to_diskcase, args);
    }

    /** Launch content to the selected drive. */
    public void launch(int drive) {
        // The boot is posted to the emulator, and the emulator is looked up again inside the task
        // because the current instance may have changed by then. Drive -1 boots the tape source;
        // any other value boots the disk in that drive. Failures are reported against the
        // activity.
        Emulator.getOrCreate().post(() -> {
            try {
                Emulator emulator = Emulator.current();
                if (emulator == null) {
                    return;
                }
                (drive == -1 ? emulator.new CdtTapeSource(false) : emulator.new DiskSource(false, drive)).boot("");
            } catch (Exception e) {
                App.reportError(getActivity(), e);
            }
        });
    }

    /**
     * Used by the context menu's execute items; the text is typed through the emulated machine's
     * BASIC auto-type.
     */
    public static void autoType(final Emulator emulator, final CharSequence text) {
        typeText (emulator, text);
    }

    /** Types a {@link CharSequence} to the CPC, and it is intended for <code>String</code>, <code>StringBuilder</code> or <code>StringBuffer</code> usages. */
    private static void typeText(Emulator emulator, final CharSequence text) {
        // toString() lets any CharSequence be passed, including a menu item's content description.
        emulator.computer.BasicAutoType(text.toString());
    }

    /**
     * Rewind tape.
     */
    public void rewind() {
        Emulator emulator = Emulator.current();
        if (emulator != null) {
            // The rewind is queued on the emulator, and the toast is shown immediately, before the
            // rewind has run.
            emulator.post(() -> emulator.computer.rewind());
            Toast.makeText(getContext(), R.string.label_tape_rewinded, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read once per creation; checkForAndroidKeyboard and setupController base their keyboard
        // decisions on it.
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Makes sure an emulator exists before the view is built and before any drive or key
        // handling.
        if (Emulator.current() == null) {
            Emulator.restart();
        }
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View view, @Nullable ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        Activity activity = getActivity();
        if (activity == null) return;
        int drive = drive(view);
        MenuCompat.setGroupDividerEnabled(menu, true);
        boolean inserted = view.getTag() == DriveState.LOADED_READ_ONLY;
        // Switches.content uses the same slot + 1 index as actionDrives; the header is set only
        // when content exists and the icon is activated.
        if (Switches.content[drive+1] != null && actionDrives[drive+1].isActivated()) {
            SpannableString title = new SpannableString(inserted ? getString(R.string.label_read_only, Switches.content[drive+1]) : Switches.content[drive+1]);
            title.setSpan(new TextAppearanceSpan(getContext(), R.style.HeadlineTextStyle), 0, title.length(), 0);
            menu.setHeaderTitle(title);
        }
        // For disk drives, adds one entry for each image of a multi-image set that is in neither
        // A: nor B:. The item id is the image index, which onContextItemSelected passes to
        // selectImage.
        if (Switches.diskImages != null && drive != -1) {
            for (int i = 0; i < Switches.diskImages.length; ++i) {
                if (Switches.diskImages[i] != null && Switches.imageInDrive[0] != i && Switches.imageInDrive[1] != i) {
                    menu.add(R.id.actions_available_images, i, 0, getString(R.string.action_switch_to, Switches.diskImages[i].name));
                }
            }
        }
        // The static drive menu is inflated after the dynamic entries, and its items are then
        // looked up by id for show/hide.
        activity.getMenuInflater().inflate(R.menu.drives, menu);
        MenuItem actionRewind = menu.findItem(R.id.action_rewind),
                actionLaunch = menu.findItem(R.id.action_launch),
                actionInsert = menu.findItem(R.id.action_insert),
                actionCommands = menu.findItem(R.id.action_commands),
                actionDisk = menu.findItem(R.id.action_disk),
                actionDir = menu.findItem(R.id.action_dir),
                actionCpm = menu.findItem(R.id.action_cpm),
                actionRunNext = menu.findItem(R.id.action_run_next),
                actionLoadNext = menu.findItem(R.id.action_load_next),
                actionToTestcases = menu.findItem(R.id.action_add_to_diskcase),
                actionRun = actionCommands.getSubMenu().findItem(R.id.action_run_file),
                actionLoad = actionCommands.getSubMenu().findItem(R.id.action_load_file);
        if (drive != -1) {
            actionRewind.setVisible(false);
            actionRunNext.setVisible(false);
            actionLoadNext.setVisible(false);
            // Content descriptions hold the text to type, made of the drive prefix and the
            // command. For example, on drive B: the DIR item carries "|DISC:|B:|DIR".
            actionDisk.setTitle(drive == 0 ? "| A" : "| B");
            String prefix = drive == 0 ? "|DISC:|A" : "|DISC:|B";
            MenuItemCompat.setContentDescription(actionDisk, prefix);
            MenuItemCompat.setContentDescription(actionDir, prefix + ":|DIR");
            MenuItemCompat.setContentDescription(actionCpm, prefix + ":|CPM");
            // A null directory is treated as empty, which later hides the LOAD submenu.
            String[] dir = Emulator.getOrCreate().computer.getDir(drive);
            if (dir == null) dir = new String[0];
            for (int i = 0; i < dir.length; ++i) {
                // remove <> role symbols.
                if (dir[i].endsWith("<>")) {
                    dir[i] = FileNameUtil.strip(dir[i], -2, 0);
                } else if (dir[i].endsWith("<") || dir[i].endsWith(">")) {
                    dir[i] = FileNameUtil.strip(dir[i], -1, 0);
                }
            }
            boolean[] program = new boolean[dir.length];
            int programs = 0;
            for (int i = 0; i < dir.length; ++i) {
                // Files ending in .BAS or .BIN count as programs.
                program[i] = dir[i].endsWith(".BAS") || dir[i].endsWith(".BIN");
                if (program[i]) ++programs;
            }
            // The RUN submenu appears only with at least two programs, and LOAD appears whenever
            // the directory is non-empty. For example, {"A.BAS","B.BIN","C.TXT"} gives RUN entries
            // for A.BAS and B.BIN and LOAD entries for all three.
            if (programs < 2) actionRun.setVisible(false);
            if (dir.length == 0) actionLoad.setVisible(false);
            for (int i = 0; i < dir.length; ++i) {
                if (programs > 1 && program[i]) {
                    String cmd = "RUN \"" + dir[i] + "\"";
                    // The title is the bare command, and the description adds the prefix, for
                    // example "|DISC:|A:RUN \"A.BAS\""; the execute group types the description.
                    MenuItemCompat.setContentDescription(actionRun.getSubMenu().add(R.id.actions_execute, 0, 0, cmd), prefix + ':' + cmd);
                }
                String cmd = "LOAD \"" + dir[i] + "\"";
                MenuItemCompat.setContentDescription(actionLoad.getSubMenu().add(R.id.actions_execute, 0, 0, cmd), prefix + ':' + cmd);
            }
        } else {
            // The tape menu keeps only the |TAPE command; directory-based items do not apply to
            // it.
            actionDisk.setTitle("| TAPE");
            MenuItemCompat.setContentDescription(actionDisk, "|TAPE");
            actionDir.setVisible(false);
            actionCpm.setVisible(false);
            actionRun.setVisible(false);
            actionLoad.setVisible(false);
        }
        // On an icon that is not activated, eject, launch, rewind, commands and add-to-diskcase
        // are hidden.
        if (!view.isActivated()) {
            MenuItem actionRelease = menu.findItem(R.id.action_eject);
            actionRelease.setVisible(false);
            actionLaunch.setVisible(false);
            actionRewind.setVisible(false);
            actionCommands.setVisible(false);
            actionToTestcases.setVisible(false);
        } else {
            actionToTestcases.setVisible(inserted);
        }

        Emulator e = Emulator.current();
        // While the tape relay is on or the tape is recording, launch and insert are hidden.
        boolean disable = e != null && (CPC.tapeRelay || e.computer.tapeRec);
        if (disable) {
            actionLaunch.setVisible(false);
            actionInsert.setVisible(false);
        }

        // Remembered for onContextItemSelected, which calls drive() on this view.
        viewOpenMenu = view;
        // When App.isIabBuild is false, insert, add-to-diskcase and external-file are hidden,
        // whatever was decided above.
        if (!App.isIabBuild) {
            actionInsert.setVisible(false);
            actionToTestcases.setVisible(false);
            MenuItem actionFile = menu.findItem(R.id.action_external_file);
            actionFile.setVisible(false);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        // Read before clearing; with no remembered view, drive() returns -2.
        int drive = drive(viewOpenMenu);
        viewOpenMenu = null;

        // Handle numeric options (1)
        if (item.getGroupId() == R.id.actions_available_images) {
            Emulator emulator = Emulator.current();
            if (emulator == null) {
                return false;
            }
            // Selects the image whose index is the item id, then boots with null on the emulator.
            emulator.post(() -> {
                try {
                    Emulator.DiskSource source = emulator.new DiskSource(false, drive, Switches.diskImages);
                    source.selectImage(item.getItemId());
                    source.boot(null);
                } catch (Exception e) {
                    App.reportError(getActivity(), e);
                }
            });
            return true;
        }

        // Handle execution from context menu. Execute requires target disk, so we made a special case here.
        if (item.getGroupId() == R.id.actions_execute) {
            Emulator emulator = Emulator.current();
            if (emulator == null) return false;
            // The description is read on the UI thread; only the typing is posted to the emulator.
            CharSequence contentDescription = MenuItemCompat.getContentDescription(item);
            emulator.post(new Runnable() {
                @Override public void run() { autoType(emulator, contentDescription); }
            });
            return true;
        }

        int id = item.getItemId();
        switch (id) {

            // Save game
            case R.id.action_add_to_diskcase: {
                // True for A: and B:, false for tape; it chooses the placeholder name and the item
                // kind.
                boolean disk = drive != -1;
                ImageFile imageFile;

                try {
                    // A NullPointerException from item creation is reported as an IOException
                    // carrying the abort label, and the selection still counts as handled.
                    imageFile = Gallery.createItem(getString(R.string.label_imported), Gallery.getPlaceholderName(disk), disk);
                } catch (NullPointerException e) {
                    App.reportError(getActivity(), new IOException(getString(R.string.label_abort_add_to_testcase)));
                    return true;
                }

                // The file location comes from the gallery loader, and its parent directories are
                // created before the save.
                File cloudStorage = (File) Gallery.galleryLoader.getWithArg("newImageFile", false, ImageFile.class, imageFile);
                try {
                    Emulator emulator = Emulator.getOrCreate();
                    new File(cloudStorage.getParent()).mkdirs();
                    // -1 saves the tape and 0 or 1 saves that disk image. Any other value saves
                    // nothing but still adds the item and opens the diskcase.
                    if (drive == -1) {
                        emulator.computer.tapeSave(cloudStorage);
                    } else if (drive == 0) {
                        emulator.computer.dskImageA.saveImage(cloudStorage);
                    } else if (drive == 1) {
                        emulator.computer.dskImageB.saveImage(cloudStorage);
                    }
                    // Update Diskcase cached content.
                    Gallery.getDiskCase().addItem(imageFile, false);
                    // After the diskcase cache is updated, the diskcase opens for the same drive
                    // with a confirmation message.
                    load(drive, "cyrovio.azimuth.message", getString(R.string.label_diskcase_added, imageFile.title));
                } catch (Exception e) {
                    App.reportError(getActivity(), e);
                }
                return true;
            }

            case R.id.action_launch: {
                launch(drive);
                return true;
            }

            case R.id.action_insert: {
                load(drive, null, null);
                return true;
            }

            case R.id.action_eject: {
                App.getInstance().ejectDisk(drive);
                return true;
            }

            case R.id.action_rewind: {
                rewind();
                return true;
            }

            case R.id.action_external_file: {
                Activity activity = getActivity();
                // A handheld activity uses its fileBrowser. If that is null, the code falls
                // through to the TV check. The item is reported as handled even when no launcher
                // was found.
                if (activity instanceof HandheldActivity) {
                    FileLauncher fb = ((HandheldActivity) activity).fileBrowser;
                    if (fb != null) {
                        fb.launch(drive);
                        return true;
                    }
                }
                if (activity instanceof TvActivity) {
                    FileLauncher fb = ((TvActivity) activity).fileLauncher;
                    if (fb != null) fb.launch(drive);
                }
                return true;
            }
        }
        return false;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void onCreateView(@NonNull View root) {
        display = root.findViewById(R.id.viewDisplay);

        controller = getChildFragmentManager().findFragmentById(R.id.containerController);

        keyboardConsumer = root.findViewById(R.id.keyconsumerEmulator);

        Settings settings  = App.getSettings();
        if (!settings.get(settings.KEY_MONITOR_BEZELS, true)) {
            root.findViewById(R.id.imgBezel).setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params;
            params = root.findViewById(R.id.layout_monitor_screen).getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            root.findViewById(R.id.constraints_monitor_screen).setBackground(null);
            FixedAspectRatioFrameLayout layoutEmulatorScreen = root.findViewById(R.id.layoutEmulatorScreen);
            layoutEmulatorScreen.setBackground(getResources().getDrawable(R.drawable.box));
            int padding = (int) getResources().getDimension(R.dimen.box_border);
            layoutEmulatorScreen.setPadding(padding, padding, padding, padding);
            layoutEmulatorScreen.ratioWidth = 3*256;
            layoutEmulatorScreen.ratioHeight = 544;
            layoutEmulatorScreen.requestLayout();
        }

        // Surface callbacks start and stop the renderer thread, so the listener must be set for
        // anything to be drawn.
        display.setSurfaceTextureListener(this);

        // Start the emulator executor and the joystick update timer
        Emulator emulator = Emulator.getOrCreate();
        // Synchronized on the emulator so that concurrent callers cannot create two executors or
        // two timers. The joystick task runs every 25 ms after a 25 ms delay, about 40 times a
        // second. A new DispatchTask is submitted every time this method runs.
        synchronized (emulator) {
            if (emulator.executor == null) {
                emulator.executor = Executors.newSingleThreadExecutor(new EmulatorThreadFactory());
            }
            if (emulator.timer == null) {
                emulator.timer = new Timer("joystickUpdate");
                emulator.timer.scheduleAtFixedRate(new EmulatorTimerTask(emulator), 25L, 25L);
            }
            emulator.executor.submit(new DispatchTask(emulator, 0));
        }
    }

    /**
     * Translates key events from the keyboard consumer (or the IME, when <code>v</code> is null) and passes them to the emulator.
     * In joystick mode, D-pad keys and gamepad buttons drive the joystick instead.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Emulator emulator = Emulator.current();
        if (emulator == null) return false;
        KeyEvent keyEvent = event;
        if (v instanceof KeyboardConsumer) {
            int action = event.getAction();
            EmulatorFragment fragment = emulator.getFragment();
            // Consume BACK Event from Remote Controller while in GAME mode
            if (keyCode == KeyEvent.KEYCODE_BACK && fragment instanceof TvEmulatorFragment && (fragment.isJoystickMode() || fragment.isArrowKeysMode())) {
                if (action == KeyEvent.ACTION_UP) {
                    ((TvEmulatorFragment) fragment).toggleKeyboard();
                }
                return true;
            }
            // A handheld fragment always maps these gamepad keys. Centre, left thumb and X set the
            // trigger; right thumb and B set the secondary button. The trigger stays set while the
            // key is down.
            if (fragment instanceof HhEmulatorFragment || (fragment != null && fragment.isJoystickMode())) {
                int source = event.getSource();
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_BUTTON_THUMBL || keyCode == KeyEvent.KEYCODE_BUTTON_X) {
                    synchronized (emulator.inputHandler) {
                        emulator.inputHandler.triggerPressed = action == KeyEvent.ACTION_DOWN;
                    }
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_BUTTON_THUMBR || keyCode == KeyEvent.KEYCODE_BUTTON_B) {
                    synchronized (emulator.inputHandler) {
                        emulator.inputHandler.secondaryPressed = action == KeyEvent.ACTION_DOWN;
                    }
                    return true;
                }
                // Handle dpad directions
                int direction;
                switch (keyCode) {
                    // Angles are in degrees, counter-clockwise from right, so up is 90 and
                    // down-left is 225; consumeAxis gets 100 on press and 0 on release.
                    case KeyEvent.KEYCODE_DPAD_UP: direction = 90; break;
                    case KeyEvent.KEYCODE_DPAD_DOWN: direction = 270; break;
                    case KeyEvent.KEYCODE_DPAD_LEFT: direction = 180; break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT: direction = 0; break;
                    case KeyEvent.KEYCODE_DPAD_UP_LEFT: direction = 135; break;
                    case KeyEvent.KEYCODE_DPAD_DOWN_LEFT: direction = 225; break;
                    case KeyEvent.KEYCODE_DPAD_UP_RIGHT: direction = 45; break;
                    case KeyEvent.KEYCODE_DPAD_DOWN_RIGHT: direction = 315; break;
                    default: direction = -1; break;
                }
                if (direction != -1) {
                    // Only DPAD or GAMEPAD sources move the joystick here. Directions from a
                    // JOYSTICK source are consumed without action, and any other source falls
                    // through to keyboard translation.
                    if ((source & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD
                            || (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
                        emulator.inputHandler.consumeAxis(direction, action == KeyEvent.ACTION_DOWN ? 100 : 0);
                        return true;
                    }
                    // Joystick directions are handled as motion events
                    if ((source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
                        return true;
                    }
                }
            }
            else if (fragment != null && fragment.isArrowKeysMode() && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                // In arrow keys mode, the center button acts as space.
                keyEvent = new KeyEvent(action, KeyEvent.KEYCODE_SPACE);
                keyCode = KeyEvent.KEYCODE_SPACE;
            }
        }

        TranslatedKeyEvent translated;
        if (v != null) {
            // Consumer events are translated using the CPC or the host layout according to
            // Settings.cpcKeyboard; IME events, where v is null, use AndroidImeKeyEvent.
            translated = Settings.cpcKeyboard ?
                new CpcKeyEvent(keyEvent, true) :
                new HostKeyEvent(keyEvent, true);
        } else {
            translated = new AndroidImeKeyEvent(keyEvent, false);
        }

        // Keys with no translation are returned unconsumed, so Android can handle them.
        if (translated.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
            return false;
        }

        if (Emulator.log.isEnabled(VERBOSE)) {
            Emulator.log.v("Key event by " + v + " for keycode=" + keyCode + ", translated to " + translated);
        }

        // Repeated key events are not tracked, unless running on an emulator.
        boolean keyRepeatIgnored = !Emulator.isEmulator && translated.repeat;
        boolean keyTracking = !keyRepeatIgnored;

        // Start key event pump.
        if (emulator.delayTimer == null) {
            emulator.delayTimer = new Timer("KeyBouncer");
            emulator.delayTimer.scheduleAtFixedRate(new KeyEventFlushTask(emulator), 40L, 40L);
        }

        // Reset modifier key state, unless this is a repeated event
        if (!translated.repeat) {
            // Each non-repeat event overwrites the global SHIFT, CTRL and CAPSLOCK state with
            // Android's modifier flags.
            KeyState.SHIFT.pressed = keyEvent.isShiftPressed();
            KeyState.CTRL.pressed = keyEvent.isCtrlPressed();
            KeyState.CAPSLOCK.pressed = keyEvent.isCapsLockOn();
        }

        // Notify emulator about action.
        int action = keyEvent.getAction();
        if (action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_MULTIPLE) {
            // ACTION_MULTIPLE events are always timestamped in heldKeys, even when repeat tracking
            // is off.
            if (keyTracking || keyEvent.getAction() == KeyEvent.ACTION_MULTIPLE) {
                // Keyed by the translated event, with the press time in ms as the value; the flush
                // task reads this map.
                synchronized (emulator.heldKeys) { emulator.heldKeys.put(translated, System.currentTimeMillis()); }
            }
            if (!translated.repeat) {
                // KeyState.press runs only for the first press, not for repeats, but the emulator
                // gets every down event.
                KeyState.press(translated.getKeyCode());
            }
            emulator.handleKeyEvent(translated);
        }
        else if (action == KeyEvent.ACTION_UP) {
            // A release whose press is still in heldKeys is left to the flush task. Otherwise it is
            // handed to the emulator at once.
            boolean handledUp = false;
            // A release is deferred only if its press is still in heldKeys. Untracked releases are
            // handled at once, and IME releases then also clear all KeyState.
            if (keyTracking) {
                synchronized (emulator.heldKeys) {
                    handledUp = emulator.heldKeys.containsKey(translated);
                }
            }
            if (!handledUp) {
                if (keyTracking && Emulator.log.isEnabled(VERBOSE)) {
                    Emulator.log.v("  key release action not found, handling immediately!");
                }
                emulator.handleKeyEvent(translated);
                if (v == null) {
                    KeyState.releaseAll();
                }
            } else {
                if (Emulator.log.isEnabled(VERBOSE)) {
                    Emulator.log.v("  key release deferred.");
                }
            }
        }
        else {
            // Other actions are not consumed.
            return false;
        }
        return true;
    }

    /**
     * User is switching to another fragment. This does not mean the activity is stopped, so {@link #display} may still receive texture events.
     */
    @Override
    public void onPause() {
        logger.d("Pausing emulator fragment " + this);
        keyboardConsumer.hideKeyboard();
        keyboardConsumer.setOnKeyListener(null);
        keyboardConsumer.setOnGenericMotionListener(null);

        Emulator emulator = Emulator.current();
        if (emulator != null) {
            emulator.post(Samples::suspend);
            emulator.computer.stop();
            emulator.computer.disposeSoundPlayers();
        }
        if (SubscriptionManager.instance != null) {
            Class<? extends Fragment> keyboardRequested = controller != null ? controller.getClass() : null;
            Class<? extends Fragment> keyboardDelivered = SubscriptionManager.instance.mapKeyboardClass(keyboardRequested);
            if (keyboardDelivered != keyboardRequested) {
                setupController(keyboardDelivered);
            }
        }
        super.onPause();
    }

    /**
     * Starts the emulator and its sound players, and attaches the key listener.
     */
    @Override
    public void onResume() {
        logger.d("Resuming emulator fragment " + this);
        super.onResume();
        Emulator emulator = Emulator.getOrCreate();
        emulator.computer.initSoundPlayers();
        emulator.computer.start();

        FragmentActivity activity = App.getInstance().getActiveActivity(); if (activity != null) {
            Fragment fragment = App.getCurrentFragment(activity);
            if (fragment instanceof EmulatorFragment) {
                activity.runOnUiThread(new DriveUiTask(emulator, fragment));
            }
        }

        keyboardConsumer.setOnKeyListener(this);
        // An analog stick moves the joystick (its events reach the focused consumer)
        keyboardConsumer.setOnGenericMotionListener(emulator.inputHandler);
        if (controller == null) {
            checkForAndroidKeyboard();
        }
        App.getInstance().telemetry.refresh(false);
        loadLaunchUri();
    }

    /**
     * Loads the file opened from outside the app (a VIEW intent or the file picker) into the drive
     * asked for, once: -2 is the first drive that fits. It is booted when a reset was asked.
     */
    public void loadLaunchUri() {
        final Uri uri;
        final int drive;
        final boolean resetAndBoot;
        // The three launch fields are read and reset together under the lock, so a second call
        // finds uri null and returns. resetAndBoot selects boot("") over boot(null).
        synchronized (Switches.LOCK_URI_LAUNCH) {
            uri = Switches.uriLaunch;
            drive = Switches.uriLaunchDrive;
            resetAndBoot = Switches.uriLaunchResetAndBoot;
            Switches.uriLaunch = null;
            Switches.uriLaunchDrive = -2;
            Switches.uriLaunchResetAndBoot = false;
        }
        if (uri == null) {
            return;
        }
        final Activity activity = getActivity();
        final Emulator emulator = Emulator.getOrCreate();
        emulator.post(() -> {
            try {
                emulator.loadUri(uri, drive, resetAndBoot).boot(resetAndBoot ? "" : null);
            } catch (Exception e) {
                App.reportError(activity, e);
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture st, int width, int height) {
        logger.d("Creating texture " + width + "x" + height);
        if (DEBUG_FPS_PAINT != null) {
            DEBUG_FPS_PAINT.setColor(Color.YELLOW);
            DEBUG_FPS_PAINT.setTextSize(60);
            // For example, on a 1920x1080 surface the renderer rate is drawn at (1520, 1020) and
            // the emulator rate at (1520, 950).
            debugFpsX = width - 400;
            debugFpsY = height - 60;
        }
        updateBitmap(width, height);
        renderer = new Thread(this, "Renderer");
        renderer.start();
        resetFrameBuffer();
        keyboardConsumer.requestFocus();
        // Without a keyboard class or controller, request the on-screen keyboard.
        if (Settings.keyboardClass == null && controller == null && !Settings.physicalKeyboardOnly) {
            keyboardConsumer.requestKeyboard();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture st) {
        logger.d("Destroying texture");
        Emulator emulator = Emulator.current();
        if (emulator != null) {
            if (emulator.getFragment() == this) emulator.fragmentRef = null;
            emulator.frameReady = true;
        }
        renderer.interrupt();
        try {
            renderer.join(500);
        } catch (InterruptedException e) {
            // Ignore
        }
        if (renderer.isAlive()) {
            logger.w("Could not gracefully stop renderer, aborting anyhow");
        }

        renderer = null;
        // The frame and the raster are dropped; updateBitmap(0, 0) waits for any updateImage in
        // progress, since both are synchronized.
        availableFrame = null;
        updateBitmap(0, 0);
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture st, int width, int height) {
        logger.d("Changing texture to " + width + "x" + height);
        // Only dstRect is replaced; the raster keeps the emulator's size.
        updateBitmap(width, height);
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture st) {
    }

    /**
     * Under LOCK_FRAME, registers this fragment with the emulator through a WeakReference, marks a
     * frame ready and allocates a blank width*height frame. Nothing happens when no emulator
     * exists.
     */
    public void resetFrameBuffer() {
        synchronized (LOCK_FRAME) {
            Emulator emulator = Emulator.current();
            if (emulator != null) {
                emulator.fragmentRef = new WeakReference<>(this);
                emulator.frameReady = true;
                Size size = Emulator.screenSize;
                availableFrame = new int[size.getWidth() * size.getHeight()];
            }
        }
    }

    /**
     * Renderer loop: waits for the emulator to mark a frame ready, then draws it to the {@link TextureView}.
     */
    @Override
    public void run() {
        // The loop ends when the renderer field is null or interrupted, when the emulator is gone,
        // or when the wait is interrupted. The rate is recomputed after more than 1000 ms; for
        // example, 55 frames in 1100 ms gives 50.0.
        Emulator emulator = Emulator.current();
        runSafe:
        while (emulator != null) {
            Thread renderer = this.renderer;
            if (renderer == null || renderer.isInterrupted()) break;

            long now = System.currentTimeMillis();

            // Find current frame rate
            emulator = Emulator.current();
            if (fpsLastSnapshot == -1 || now - fpsLastSnapshot > 1000) {
                fps = (1000.0f * frames) / (now - fpsLastSnapshot);
                fpsLastSnapshot = now;
                frames = 0;
            }

            // Wait until the emulator has a frame ready.
            while (emulator != null && !emulator.frameReady) {
                emulator = Emulator.current();
                synchronized (LOCK_RENDERER) {
                    try {
                        LOCK_RENDERER.wait();
                    } catch (InterruptedException e) {
                        break runSafe;
                    }
                }
            }
            if (logger.isEnabled(VERBOSE)) {
                debugSleeping += System.currentTimeMillis() - now;
            }

            updateImage();
            ++frames;

            if (emulator != null) {
                // Allow the emulator to write the next frame.
                emulator.frameReady = false;
            }
        }
        logger.v("Renderer exited");
    }

    /**
     * Replaces the current controller with the one mapped for the given class.
     * @param controllerClass Controller class or <code>null</code> for the Android keyboard.
     */
    public void setupController(Class<? extends Fragment> controllerClass) {
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        if (controller != null) {
            trans.remove(controller);
        }
        trans.setReorderingAllowed(true);

        SubscriptionManager props = SubscriptionManager.instance;
        if (controllerClass == null || props == null) {
            checkForAndroidKeyboard();
        } else {
            keyboardConsumer.hideKeyboard();
            Class<? extends Fragment> mapping = props.mapKeyboardClass(controllerClass);
            if (mapping != controllerClass) {
                App.getSettings().updateKeyboard();
            }
            trans.add(R.id.containerController, mapping, null);
        }
        trans.commitNow();

        // The icon follows the requested class, not the mapped one: the keyboard icon for
        // JoystickFragment and the gamepad icon otherwise.
        if (fab != null) {
            if (controllerClass == JoystickFragment.class) {
                fab.setImageResource(R.drawable.ic_baseline_keyboard_24);
            } else {
                fab.setImageResource(R.drawable.ic_baseline_videogame_asset_24);
            }
        }
        controller = getChildFragmentManager().findFragmentById(R.id.containerController);
        // Updated only in portrait: true unless the controller is a JoystickFragment.
        if (!landscape) {
            keyboardOnPortrait = controller == null || !(controller instanceof JoystickFragment);
        }
    }
}
