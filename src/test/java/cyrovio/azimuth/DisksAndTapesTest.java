package cyrovio.azimuth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import cyrovio.azimuth.Emulator.DriveState;
import cyrovio.azimuth.content.Gallery;
import cyrovio.azimuth.ui.HandheldActivity;
import cyrovio.azimuth.ui.TvActivity;
import cyrovio.azimuth.ui.emu.EmulatorFragment;
import cyrovio.azimuth.ui.emu.HhEmulatorFragment;
import cyrovio.azimuth.ui.emu.TvEmulatorFragment;
import jemu.system.cpc.CPC;
import jemu.ui.Switches;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Disks and tapes: load, boot, eject, rewind, the drive menus and the drive status. */
@RunWith(RobolectricTestRunner.class)
public class DisksAndTapesTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private final App app = (App) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Switches.lastResetTimestamp = 0;
        Switches.diskImages = null;
        Arrays.fill(Switches.imageInDrive, -1);
        Arrays.fill(Switches.content, null);
        Switches.persistentContentDriveA = Switches.persistentContentDriveB = null;
        Switches.uriLaunch = null;
        Switches.uriLaunchDrive = -2;
    }

    @After
    public void tearDown() {
        Emulator.destroy();
    }

    // Images made here: a disk of one track whose directory holds the named files (a name ending
    // in '<' is read-only), a CDT tape of one 4 kB data block, and that tape gzipped (TAZ).

    private static byte[] dsk(boolean extended, String... files) {
        byte[] d = new byte[0x200 + 4 * 512];
        byte[] header = (extended ? "EXTENDED CPC DSK File\r\nDisk-Info\r\n" : "MV - CPCEMU Disk-File\r\nDisk-Info\r\n")
                .getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(header, 0, d, 0, header.length);
        d[0x30] = 1;
        d[0x31] = 1;
        if (extended) d[0x34] = 9; else d[0x33] = 9;  // track size 0x900
        System.arraycopy("Track-Info\r\n".getBytes(StandardCharsets.US_ASCII), 0, d, 0x100, 12);
        d[0x114] = 2;
        d[0x115] = 4;
        int[] ids = { 0xC1, 0xC3, 0xC2, 0xC4 };  // interleaved, as formatted
        for (int s = 0; s < 4; s++) {
            d[0x118 + s * 8 + 2] = (byte) ids[s];
            d[0x118 + s * 8 + 3] = 2;
            if (extended) d[0x118 + s * 8 + 7] = 2;  // 512 bytes
        }
        Arrays.fill(d, 0x200, d.length, (byte) 0xE5);
        for (int f = 0; f < files.length; f++) {
            int entry = 0x200 + f * 32;
            String[] name = files[f].replace("<", "").split("\\.");
            d[entry] = 0;
            Arrays.fill(d, entry + 1, entry + 12, (byte) ' ');
            System.arraycopy(name[0].getBytes(StandardCharsets.US_ASCII), 0, d, entry + 1, name[0].length());
            System.arraycopy(name[1].getBytes(StandardCharsets.US_ASCII), 0, d, entry + 9, name[1].length());
            if (files[f].endsWith("<")) d[entry + 9] |= (byte) 0x80;
            Arrays.fill(d, entry + 12, entry + 32, (byte) 0);
        }
        return d;
    }

    private static byte[] cdt() {
        byte[] t = new byte[10 + 5 + 4096];
        System.arraycopy("ZXTape!\u001a\u0001\u0014".getBytes(StandardCharsets.ISO_8859_1), 0, t, 0, 10);
        t[10] = 0x10;  // standard speed data block: pause, length, data
        t[13] = 0x00;
        t[14] = 0x10;
        for (int i = 15; i < t.length; i++) t[i] = (byte) i;
        return t;
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    /** A file handed over by another app, as a content uri. */
    private Uri file(String name, byte[] data) {
        Uri uri = Uri.parse("content://host.files/" + name);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(data));
        return uri;
    }

    /** The host's part: a document picker is installed, and the screen is built. */
    private ActivityController<HandheldActivity> handheld() {
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "host.documents";
        picker.activityInfo.name = "host.documents.Picker";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), picker);
        return Robolectric.buildActivity(HandheldActivity.class).setup();
    }

    /** Runs a task on the emulator thread and waits for it, then runs the UI thread's tasks. */
    private static <T> T onEmulatorThread(Callable<T> task) throws Exception {
        T result = Emulator.current().executor.submit(task).get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** Waits for what the app posted to the emulator thread. */
    private static void settle() throws Exception {
        onEmulatorThread(() -> null);
    }

    private static Emulator.MediaSource load(Uri uri, int slot, String auto) throws Exception {
        Emulator emulator = Emulator.current();
        return onEmulatorThread(() -> {
            Emulator.MediaSource source = emulator.loadUri(uri, slot, false);
            source.boot(auto);
            return source;
        });
    }

    private static CPC cpc() {
        return Emulator.current().computer;
    }

    private static EmulatorFragment home(Activity activity) {
        return (EmulatorFragment) App.getCurrentFragment((FragmentActivity) activity);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /**
     * Opens a drive menu from its toolbar item or TV button, then picks its items, each by id or
     * by title, going down sub-menus.
     *
     * @return the drive menu
     */
    private static AlertDialog pick(Activity activity, Object opener, Object... path) {
        if (opener instanceof Integer) assertTrue(shadowOf(activity).clickMenuItem((Integer) opener));
        else ((android.view.View) opener).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog driveMenu = (AlertDialog) ShadowDialog.getLatestDialog(), menu = driveMenu;
        for (Object which : path) {
            ListView list = menu.getListView();
            int position = -1;
            for (int i = 0; i < list.getCount(); i++) {
                MenuItem item = (MenuItem) list.getItemAtPosition(i);
                if (which.equals(item.getItemId()) || which.equals(item.getTitle().toString())) position = i;
            }
            assertTrue("no item " + which, position >= 0);
            shadowOf(list).performItemClick(position);
            shadowOf(Looper.getMainLooper()).idle();
            menu = (AlertDialog) ShadowDialog.getLatestDialog();
        }
        return driveMenu;
    }

    private static boolean shows(AlertDialog menu, int id) {
        ListView list = menu.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == id) return true;
        }
        return false;
    }

    /** The file picker's part: it is asked for a file, the screen is covered, a file comes back. */
    private static void pickFile(ActivityController<HandheldActivity> controller, int drive, Uri uri) throws Exception {
        controller.get().fileBrowser.launch(drive);
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        controller.pause();
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        controller.resume();
        settle();
    }

    // a file opened from outside

    @Test
    public void aViewIntentLoadsItsDiskIntoTheFirstDriveThatFitsOnce() throws Exception {
        Uri disk = file("game.dsk", dsk(false, "GAME.BAS"));
        Activity activity = AppHost.launch(new Intent(Intent.ACTION_VIEW, disk));
        settle();
        assertTrue(activity instanceof HandheldActivity);
        assertNull(Switches.uriLaunch);
        assertNotNull(cpc().dskImageA);
        assertNull(cpc().dskImageB);
        assertEquals("game.dsk", Switches.content[1]);
        // not booted: nothing typed
        assertEquals("", cpc().getTypedText());
        assertEquals(DriveState.LOADED_READ_ONLY, home(activity).actionDrives[1].getTag());
    }

    @Test
    public void theFilePickersTapeGoesIntoTheTapeDeck() throws Exception {
        ActivityController<HandheldActivity> controller = handheld();
        byte[] tape = cdt();
        pickFile(controller, -1, file("game.cdt", tape));
        assertEquals(app.getString(R.string.label_image_loaded, app.getString(R.string.label_tape_deck)), toast());
        assertTrue(cpc().tapeloaded);
        assertArrayEquals(tape, CPC.tapesample);
        assertEquals("game.cdt", Switches.content[0]);
    }

    // load and boot

    @Test
    public void disksBootByAutobootByCpmOrByRunningAName() throws Exception {
        handheld();
        load(file("one.dsk", dsk(false, "DATA.BIN", "GAME.BAS")), 0, "");
        load(file("two.dsk", dsk(true, "DEMO.BAS")), 1, "DEMO");
        load(file("three.dsk", dsk(true)), 0, "|CPM");
        assertEquals("RUN\"GAME.BAS\"\nRUN\"DEMO\"\n|CPM\n", cpc().getTypedText());
        assertArrayEquals(new String[] { "DEMO.BAS" }, cpc().getDir(1));
        assertEquals("three.dsk", Switches.content[1]);
        assertEquals("two.dsk", Switches.content[2]);
    }

    @Test
    public void cdtAndTazTapesStartWithTapeRunAndReturnAndRewindFromTheMenu() throws Exception {
        HandheldActivity activity = handheld().get();
        HhEmulatorFragment home = (HhEmulatorFragment) home(activity);
        byte[] tape = cdt();
        load(file("game.cdt", tape), -1, "");
        assertEquals("|TAPE\nRUN\"\n\n", cpc().getTypedText());
        assertTrue(CPC.tapeRelay);
        assertEquals('\u25BA', home.currentTapeStatus);

        load(file("game.taz", gzip(tape)), -2, "");
        assertEquals("|TAPE\nRUN\"\n\n|TAPE\nRUN\"\n\n", cpc().getTypedText());
        assertArrayEquals(tape, CPC.tapesample);
        assertTrue(CPC.tapeRelay);

        pick(activity, R.id.actionTape, R.id.action_rewind);
        settle();
        assertEquals(app.getString(R.string.label_tape_rewinded), toast());
        assertEquals(0, CPC.tapeBandPosition);
        assertFalse(cpc().playing);
        assertEquals('\u25A0', home.currentTapeStatus);
    }

    @Test
    public void disksAndATapeGoInTogetherWithoutBooting() throws Exception {
        handheld();
        Emulator emulator = Emulator.current();
        Gallery.ImageData disk = new Gallery.ImageData("one.dsk", "content://x/one.dsk", "content://x/one.dsk", dsk(false, "GAME.BAS"));
        Gallery.ImageData tape = new Gallery.ImageData("one.cdt", "content://x/one.cdt", "content://x/one.cdt", cdt());
        Emulator.MediaSource source = onEmulatorThread(() -> {
            Emulator.MediaSource multi = emulator.createSource(false, -2, true, tape, disk);
            multi.boot("");
            multi.boot("");
            return multi;
        });
        assertTrue(source instanceof Emulator.MultiDiskSource);
        assertEquals("A:, " + app.getString(R.string.label_tape_deck), source.getLabel());
        assertNotNull(cpc().dskImageA);
        assertTrue(cpc().tapeloaded);
        assertEquals("", cpc().getTypedText());
        assertArrayEquals(new Gallery.ImageData[] { disk }, Switches.diskImages);
    }

    // drive menus

    @Test
    public void theDriveMenuShowsTheDisksNameAndFilesAndTypesItsCommands() throws Exception {
        HandheldActivity activity = handheld().get();
        load(file("game.dsk", dsk(true, "GAME.BAS", "INTRO.BAS<", "DATA.BIN")), 0, null);

        AlertDialog menu = pick(activity, R.id.actionDriveA);
        assertEquals(app.getString(R.string.label_read_only, "game.dsk"), shadowOf(menu).getTitle().toString());
        // the base flavour hides what needs the paid module's disk case or the file picker
        assertTrue(shows(menu, R.id.action_eject));
        assertFalse(shows(menu, R.id.action_insert) || shows(menu, R.id.action_add_to_diskcase)
                || shows(menu, R.id.action_external_file));
        pick(activity, R.id.actionDriveA, R.id.action_commands, R.id.action_run_file, "RUN \"INTRO.BAS\"");
        pick(activity, R.id.actionDriveA, R.id.action_commands, R.id.action_load_file, "LOAD \"DATA.BIN\"");
        pick(activity, R.id.actionDriveA, R.id.action_dir);
        pick(activity, R.id.actionDriveA, R.id.action_launch);
        pick(activity, R.id.actionTape, R.id.action_run_next);
        settle();
        assertEquals("|DISC:|A:RUN \"INTRO.BAS\"\n|DISC:|A:LOAD \"DATA.BIN\"\n|DISC:|A:|DIR\nRUN\"GAME.BAS\"\n|TAPE:RUN\"\n",
                cpc().getTypedText());
    }

    @Test
    public void theDriveMenuSwitchesToAnotherDiskOfTheSet() throws Exception {
        HandheldActivity activity = handheld().get();
        Emulator emulator = Emulator.current();
        Gallery.ImageData one = new Gallery.ImageData("one.dsk", "content://x/one.dsk", "content://x/one.dsk", dsk(false, "ONE.BAS"));
        Gallery.ImageData two = new Gallery.ImageData("two.dsk", "content://x/two.dsk", "content://x/two.dsk", dsk(false, "TWO.BAS"));
        onEmulatorThread(() -> {
            emulator.createSource(false, 0, true, one, two).boot(null);
            return null;
        });
        pick(activity, R.id.actionDriveB, app.getString(R.string.action_switch_to, "two.dsk"));
        settle();
        assertArrayEquals(new String[] { "TWO.BAS" }, cpc().getDir(1));
        assertEquals(1, Switches.imageInDrive[1]);
        assertEquals("two.dsk", Switches.content[2]);
        assertEquals("", cpc().getTypedText());
    }

    // eject, and the drive status following every change

    @Test
    public void ejectEmptiesTheDriveWithAToastAndTheIconsFollow() throws Exception {
        HandheldActivity activity = handheld().get();
        HhEmulatorFragment home = (HhEmulatorFragment) home(activity);
        load(file("game.dsk", dsk(false, "GAME.BAS")), 1, null);
        load(file("game.cdt", cdt()), -1, null);
        assertTrue(home.actionDrives[2].isActivated());
        assertEquals(DriveState.LOADED_READ_ONLY, home.actionDrives[0].getTag());

        pick(activity, R.id.actionDriveB, R.id.action_eject);
        settle();
        assertEquals(app.getString(R.string.label_disk_ejected, "B"), toast());
        assertNull(cpc().getDrive(1).getDisc(0));
        assertFalse(home.actionDrives[2].isActivated());
        assertEquals(DriveState.EMPTY, home.actionDrives[2].getTag());

        pick(activity, R.id.actionTape, R.id.action_eject);
        settle();
        assertEquals(app.getString(R.string.label_tape_ejected), toast());
        assertFalse(cpc().tapeloaded);
        assertEquals(DriveState.EMPTY, home.actionDrives[0].getTag());

        // an empty drive: the menu hides eject, the app's call still answers with its toast
        app.ejectDisk(1);
        settle();
        assertEquals(app.getString(R.string.label_disk_ejected, "B"), toast());
        assertEquals(DriveState.EMPTY, home.actionDrives[2].getTag());
    }

    // reset

    @Test
    public void resetFromTheToolbarMenuRestartsTheMachine() throws Exception {
        HandheldActivity activity = handheld().get();
        load(file("game.dsk", dsk(false, "GAME.BAS")), 0, "");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_reboot));
        settle();
        assertTrue(Switches.lastResetTimestamp > 0);
        assertEquals("", cpc().getTypedText());
        assertTrue(cpc().isRunning());
        assertNotNull(cpc().dskImageA);
    }

    @Test
    @Config(qualifiers = "television")
    public void onTvTheDriveButtonsOpenTheMenusTheLabelsFollowAndResetRestarts() throws Exception {
        Activity activity = Robolectric.buildActivity(TvActivity.class).setup().get();
        TvEmulatorFragment home = (TvEmulatorFragment) home(activity);
        load(file("game.cdt", cdt()), -1, null);
        load(file("game.dsk", dsk(false, "GAME.BAS")), 0, null);
        assertEquals(" \u25A0  000", home.driveLabels[0].getText().toString());
        assertTrue(home.driveLabels[1].isActivated());

        pick(activity, home.actionDrives[1], R.id.action_eject);
        settle();
        assertFalse(home.actionDrives[1].isActivated());

        home.resetButton.performClick();
        settle();
        assertTrue(Switches.lastResetTimestamp > 0);
    }

    // Error paths

    @Test
    public void unknownTooBigAndGalleryFilesEndInTheAppsLoadErrors() throws Exception {
        ActivityController<HandheldActivity> controller = handheld();
        pickFile(controller, 0, file("notes.txt", "not an image".getBytes(StandardCharsets.US_ASCII)));
        assertTrue(toast(), toast().startsWith(app.getString(R.string.label_unknown_file_format, "")));
        pickFile(controller, -2, file("big.dsk", new byte[300001]));
        assertTrue(toast(), toast().endsWith("too big"));
        // file uris go through the paid module's gallery, absent from this build
        pickFile(controller, 1, Uri.parse("file:///sdcard/game.dsk"));
        assertTrue(toast(), toast().startsWith("Unable to load url: file:///sdcard/game.dsk"));
        assertNull(cpc().dskImageA);
        assertNull(cpc().dskImageB);
    }

    @Test
    public void aDiskAlreadyInTheOtherDriveIsRefused() throws Exception {
        HandheldActivity activity = handheld().get();
        File saved = folder.newFile("saved.dsk");
        Switches.diskImages = new Gallery.ImageData[] {
                new Gallery.ImageData("saved.dsk", "saved.dsk", "file://" + saved.getPath(), dsk(false, "GAME.BAS")) };
        Switches.persistentContentDriveA = saved.getPath();
        pick(activity, R.id.actionDriveB, app.getString(R.string.action_switch_to, "saved.dsk"));
        settle();
        assertEquals(app.getString(R.string.label_image_in_use), toast());
        assertNull(cpc().dskImageB);
    }

    @Test
    public void aSetWithoutDisksHasNoImageToSelect() throws Exception {
        handheld();
        Gallery.ImageData disk = new Gallery.ImageData("one.dsk", null, "one.dsk", dsk(false));
        Gallery.ImageData tape = new Gallery.ImageData("one.cdt", null, "one.cdt", cdt());
        Emulator.MediaSource notLoaded = Emulator.current().createSource(false, -2, false, disk, tape);
        IllegalAccessException e = assertThrows(IllegalAccessException.class, () -> notLoaded.selectImage(0));
        assertEquals(app.getString(R.string.label_no_image_found), e.getMessage());
    }
}
