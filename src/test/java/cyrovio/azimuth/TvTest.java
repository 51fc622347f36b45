/*
 * Covers the TV build in Robolectric on a landscape television configuration with touch mode off,
 * so the D-pad moves the focus. The feature tests drive TvActivity through its drawer, emulator
 * screen, preferences and launch-failure dialog. They also exercise the home-channel broadcast
 * against the fake TvChannels provider and the search provider through the ContentResolver. The
 * rule tests cover GalleryUri parsing, search ordering and default-channel lookup directly. The
 * gallery helper installs a TestGallery in the static Gallery.galleries and Gallery.items, and
 * tearDown nulls both and destroys the Emulator so that no test sees another's state. idle and
 * slide advance the looper and draw frames, because the drawer only moves as it is drawn.
 */
package cyrovio.azimuth;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;
import androidx.preference.ListPreference;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import app.emulation.StartupTask;
import app.input.TvCpcKeyboardFragment;
import app.launch.FileLauncher;
import common.Host;
import app.launch.ImageFile;
import cyrovio.azimuth.content.Gallery;
import cyrovio.azimuth.content.GalleryUri;
import cyrovio.azimuth.ui.SplashScreen;
import cyrovio.azimuth.ui.TvActivity;
import cyrovio.azimuth.ui.emu.TvEmulatorFragment;
import cyrovio.azimuth.ui.pref.TvEmulatedSystemPreferences;
import cyrovio.azimuth.ui.pref.TvEmulatorPreferences;
import cyrovio.azimuth.util.ui.TvNavigationView;
import jemu.settings.Settings;
import jemu.ui.Switches;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** On a TV: shell and drawer, emulator screen, preferences, home channel, search provider. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TvTest {

    /**
     * The search suggestion URI on the app's authority; tests add "/tv" or "/handheld" and query
     * parameters to it.
     */
    private static final String SEARCH = "content://cyrovio.azimuth/" + SearchManager.SUGGEST_URI_PATH_QUERY;

    private Context context;

    @Before
    public void setUp() {
        // Runs before the application is first fetched below; with lazy loading, the application
        // is created on that first fetch, so it starts as a television.
        AppHost.asTelevision();
        context = RuntimeEnvironment.getApplication();
        // A TV has no touch screen: the D-pad moves the focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
    }

    @After
    public void tearDown() {
        Emulator.destroy();
        // Both gallery statics are set by the gallery helper and would otherwise carry over into
        // the next test.
        Gallery.galleries = null;
        Gallery.items = null;
    }

    // Features

    @Test
    public void handleFocusOpensTheDrawerAndBackClosesItReturningFocus() {
        // A fresh TV start lands on nav_home with the files entry hidden and an empty gallery
        // submenu, because no gallery is installed here.
        TvActivity activity = Robolectric.buildActivity(TvActivity.class).setup().get();
        assertTrue(App.getInstance().isTelevision);
        assertEquals(R.id.nav_home, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        TvNavigationView drawer = activity.findViewById(R.id.nav_view);
        assertFalse(drawer.getMenu().findItem(R.id.nav_files).isVisible());
        assertEquals(0, drawer.getMenu().findItem(R.id.nav_gallery).getSubMenu().size());

        View before = ((TvEmulatorFragment) App.getCurrentFragment(activity)).resetButton;
        // The focused reset button is recorded so the test can check that closing the drawer gives
        // focus back to it.
        assertTrue(before.requestFocus());
        activity.findViewById(R.id.layoutDrawerHandle).requestFocus();
        slide(activity);
        assertTrue(drawer.drawerLayout.isDrawerOpen(drawer));
        assertTrue(drawer.hasFocus());

        // The drawer stays open on the key-down of BACK and only closes on the key-up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(drawer.drawerLayout.isDrawerOpen(drawer));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        slide(activity);
        assertFalse(drawer.drawerLayout.isDrawerVisible(drawer));
        assertTrue(before.isFocused());
    }

    @Test
    public void drawerEntriesNavigateBackReturnsAndExitDestroysTheEmulator() {
        TvActivity activity = Robolectric.buildActivity(TvActivity.class).setup().get();
        TvNavigationView drawer = activity.findViewById(R.id.nav_view);
        // performIdentifierAction goes through the same menu handler as picking the entry in the
        // drawer.
        drawer.getMenu().performIdentifierAction(R.id.nav_about, 0);
        idle();
        assertEquals(R.id.nav_about, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        // BACK from About returns to nav_home without opening the drawer.
        AppHost.remote(activity, KeyEvent.KEYCODE_BACK);
        slide(activity);
        assertEquals(R.id.nav_home, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
        assertFalse("the drawer stays shut", drawer.drawerLayout.isDrawerVisible(drawer));

        assertNotNull(Emulator.current());
        // a subscription refresh rebuilds the menu; Exit still works after it
        activity.refreshPerSubscriptionStatus();
        drawer.getMenu().performIdentifierAction(R.id.nav_exit, 0);
        // Exit destroys the Emulator and finishes the activity.
        assertNull(Emulator.current());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emulatorScreenResetsSwitchesControllerAndLongPressOpensTheSystem() throws Exception {
        TvActivity activity = Robolectric.buildActivity(TvActivity.class).setup().get();
        TvEmulatorFragment home = (TvEmulatorFragment) App.getCurrentFragment(activity);
        // Drive 1's action is shown but not activated, since no disk is inserted.
        assertEquals(View.VISIBLE, home.actionDrives[1].getVisibility());
        assertFalse(home.actionDrives[1].isActivated());

        // The reset stamp is cleared so that a non-zero value afterwards can only come from this
        // click.
        Switches.lastResetTimestamp = 0;
        home.resetButton.performClick();
        // Waits at most about one second (50 × 20 ms) for the stamp without idling the looper, and
        // stops early once it is set.
        for (int i = 0; i < 50 && Switches.lastResetTimestamp == 0; i++) Thread.sleep(20);
        assertTrue(Switches.lastResetTimestamp > 0);

        Fragment controller = home.getChildFragmentManager().findFragmentById(R.id.containerController);
        assertNotNull(controller);
        // Joystick mode removes the controller fragment. Arrow keys cannot be turned on while
        // joystick mode is active, and a second joystick click restores the controller.
        home.joystickButton.performClick();
        assertTrue(home.isJoystickMode());
        assertNull(home.getChildFragmentManager().findFragmentById(R.id.containerController));
        home.arrowsButton.performClick();
        assertFalse(home.isArrowKeysMode());
        home.joystickButton.performClick();
        assertFalse("a second click turns the mode off", home.isJoystickMode());
        assertNotNull(home.getChildFragmentManager().findFragmentById(R.id.containerController));

        // the D-pad walks from the mode buttons down into the keyboard; centre presses ESC
        home.arrowsButton.requestFocus();
        // Three D-pad downs from the arrows button are expected to land on the keyboard's scroll
        // view.
        AppHost.remote(activity, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(((TvCpcKeyboardFragment) home.controller).scrollView.isFocused());
        // Holding the centre key down must show exactly key code 27 as pressed; the up event
        // releases it before focus moves back up.
        AppHost.remote(activity, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(Set.of(27), Emulator.current().computer.getPressedKeys());
        AppHost.remote(activity, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        AppHost.remote(activity, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(home.resetButton.isFocused());

        // A long press on reset opens the TV system preferences without the drawer showing.
        home.resetButton.performLongClick();
        slide(activity);
        assertTrue(App.getCurrentFragment(activity) instanceof TvEmulatedSystemPreferences);
        TvNavigationView drawer = activity.findViewById(R.id.nav_view);
        assertFalse("the drawer stays shut", drawer.drawerLayout.isDrawerVisible(drawer));
    }

    @Test
    public void theLaunchFailureDialogComesBackWhenTheScreenIsRecreated() {
        ActivityController<TvActivity> controller = Robolectric.buildActivity(TvActivity.class).setup();
        // The dialog is shown through a static call, and must still be found under the tag
        // "launch_failed" with its title after the activity is recreated.
        FileLauncher.showFailureDialog(R.string.label_launch_failed, R.string.label_launch_failed_description);
        idle();
        controller.recreate();
        idle();
        FileLauncher.FailureDialog dialog = (FileLauncher.FailureDialog)
                controller.get().getSupportFragmentManager().findFragmentByTag("launch_failed");
        assertEquals(context.getString(R.string.label_launch_failed),
                shadowOf((android.app.AlertDialog) dialog.getDialog()).getTitle().toString());
    }

    @Test
    public void tvPreferencesLockTheKeyboardsLinkTheSystemAndApplyTheMonitor() {
        TvActivity activity = Robolectric.buildActivity(TvActivity.class).setup().get();
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.nav_preferences);
        idle();
        TvEmulatorPreferences preferences = (TvEmulatorPreferences) App.getCurrentFragment(activity);
        ListPreference keyboard = preferences.findPreference(context.getString(R.string.key_keyboard));
        // On TV, entry 1 of the keyboard list is the locked "Optimized keyboard".
        assertEquals(context.getString(R.string.label_locked, "Optimized keyboard"), keyboard.getEntries()[1].toString());
        // The preference list is indented by 400 dp converted to pixels. For example, at a density
        // of 2.0 the left padding is 800.
        assertEquals((int) (400f * App.getInstance().density), preferences.getView().getPaddingLeft());

        // Opening the system screen from here must also leave the drawer shut, and its monitor
        // list applies "GREEN" as mode 2 just as on the handheld.
        preferences.findPreference(context.getString(R.string.key_system_preferences)).performClick();
        slide(activity);
        TvNavigationView drawer = activity.findViewById(R.id.nav_view);
        assertFalse("the drawer stays shut", drawer.drawerLayout.isDrawerVisible(drawer));
        TvEmulatedSystemPreferences system = (TvEmulatedSystemPreferences) App.getCurrentFragment(activity);
        ((ListPreference) system.findPreference(context.getString(R.string.key_monitor))).setValue("GREEN");
        assertEquals(2, Settings.monitorMode);
    }

    @Test
    public void initializeProgramsCreatesTheHomeChannelOnceAndFindsItAgain() throws Exception {
        // Registers the fake provider under the real TV authority, so the app's channel code
        // writes into it.
        TvChannels channels = Robolectric.setupContentProvider(TvChannels.class, TvContract.AUTHORITY);
        // The broadcast is sent twice, yet only one row may exist: the second pass must find the
        // channel rather than create it again.
        for (int i = 0; i < 2; i++) {
            context.sendBroadcast(new Intent(TvContract.ACTION_INITIALIZE_PROGRAMS).setPackage(context.getPackageName()));
            idle();
        }
        assertEquals(1, channels.rows.size());
        ContentValues channel = channels.rows.get(0);
        assertEquals(context.getString(R.string.default_channel_name), channel.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME));
        assertEquals(TvContract.Channels.TYPE_PREVIEW, channel.getAsString(TvContract.Channels.COLUMN_TYPE));
        // The stored id is 1 because the fake provider numbers its rows from 1.
        assertEquals(1L, App.getSettings().get("default_channel", 0L));
        // The broadcast must also have written a logo through openFile, so the file is non-empty.
        assertTrue(channels.logo.length() > 0);
        // The channel's app link is an intent URI that must resolve to SplashScreen.
        Intent appLink = Intent.parseUri(channel.getAsString(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI), Intent.URI_INTENT_SCHEME);
        assertEquals(SplashScreen.class.getName(), appLink.getComponent().getClassName());
    }

    @Test
    public void searchProviderAnswersSuggestionsTypesAndRefusesWrites() throws Exception {
        ContentResolver resolver = context.getContentResolver();
        // With no gallery installed, a query still returns a cursor of 7 columns and no rows; the
        // argument "pac" fills the " ?" selection.
        Cursor cursor = resolver.query(Uri.parse(SEARCH + "?limit=5"), null, " ?", new String[] {"pac"}, null);
        assertEquals(7, cursor.getColumnCount());
        assertEquals(0, cursor.getCount());
        assertEquals(0, resolver.query(Uri.parse(SEARCH), null, null, new String[] {"dummy"}, null).getCount());
        // A launch URI is not a queryable path and is refused.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(Uri.parse("content://cyrovio.azimuth/launch"), null, null, new String[] {"pac"}, null));
        // %23 encodes '#', so "#1" addresses an item by ordinal. With no item at that index, the
        // type falls back to application/octet-stream.
        assertEquals("application/octet-stream", resolver.getType(Uri.parse("content://cyrovio.azimuth/screenshot/G/%231")));
        assertNull(resolver.insert(Uri.parse(SEARCH), new ContentValues()));
        assertEquals(0, resolver.update(Uri.parse(SEARCH), new ContentValues(), null, null));
        assertEquals(0, resolver.delete(Uri.parse(SEARCH), null, null));

        gallery("G", "Pacman");
        // Once gallery G holds Pacman at ordinal 0, its screenshot reports image/png and its
        // launch reports the game item type.
        assertEquals("image/png", resolver.getType(Uri.parse("content://cyrovio.azimuth/screenshot/G/%230")));
        assertEquals("vnd.android.cursor.item/cyrovio.azimuth.game", resolver.getType(Uri.parse("content://cyrovio.azimuth/launch/G/%230")));
        // Lets posted work finish before the screenshot file is opened.
        idle();
        try (ParcelFileDescriptor screenshot = resolver.openFileDescriptor(Uri.parse("content://cyrovio.azimuth/screenshot/G/%230"), "r")) {
            // The descriptor's size must equal that of disk.png in the app's files directory.
            assertEquals(new File(context.getFilesDir(), "disk.png").length(), screenshot.getStatSize());
        }
        // Only screenshots can be opened as files; a launch URI throws FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> resolver.openFileDescriptor(Uri.parse("content://cyrovio.azimuth/launch/G/%230"), "r"));
    }

    // Rules the features rest on

    @Test
    public void galleryUriAcceptsTheTwoSchemesWithKeyOrOrdinalAndRefusesTheRest() throws Exception {
        Gallery gallery = gallery("G", "Pacman", "Elite");
        ImageFile elite = gallery.getItems().get(1);
        // The screenshot URI picks Elite by ordinal #1 and carries title and description as query
        // parameters.
        GalleryUri screenshot = new GalleryUri(Uri.parse("content://cyrovio.azimuth/screenshot/G/%231?title=T&description=D"));
        assertSame(gallery, screenshot.gallery);
        assertEquals("T", screenshot.title);
        assertEquals("D", screenshot.description);
        assertTrue(screenshot.isScreenshot(true));
        assertFalse(screenshot.isLaunch(false));
        assertSame(elite, screenshot.getItem());
        // The second scheme addresses the item by its id instead of an ordinal, and must resolve
        // to the same ImageFile.
        GalleryUri launch = new GalleryUri(Uri.parse("tvrecommendation://cyrovio.azimuth/launch/G/" + elite.getId()));
        assertTrue(launch.isLaunch(true));
        assertSame(elite, launch.getItem());
        // An id that matches no item parses, but resolving it with isLaunch(true) throws an
        // IOException.
        assertThrows(java.io.IOException.class, () -> new GalleryUri(Uri.parse("content://cyrovio.azimuth/launch/G/ffffffff")).isLaunch(true));

        // The URIs refused at construction are: a wrong scheme, another authority, an unknown
        // kind, an unknown gallery, a missing item segment, and a bare authority.
        for (String refused : new String[] {"http://cyrovio.azimuth/launch/G/%230", "content://other/launch/G/%230",
                "content://cyrovio.azimuth/video/G/%230", "content://cyrovio.azimuth/launch/H/%230",
                "content://cyrovio.azimuth/launch/G", "content://cyrovio.azimuth"}) {
            assertThrows(refused, MalformedURLException.class, () -> new GalleryUri(Uri.parse(refused)));
        }
    }

    @Test
    public void queryListsPrefixMatchesFirstOncePerTitleOnTheTvPathOnly() {
        Gallery first = gallery("G", "Super Pac", "Pacman", "Elite");
        Gallery second = gallery("H", "PACMAN");
        // Overrides the single gallery the helper installed, so the query searches both galleries.
        Gallery.galleries = new Gallery[] {first, second};
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Uri.parse(SEARCH + "/tv?limit=1"), null, " ?", new String[] {"Pac"}, null);
        List<String> titles = new ArrayList<>();
        while (cursor.moveToNext()) titles.add(cursor.getString(1));
        // Prefix matches come first, so "Pacman" precedes "Super Pac". H's "PACMAN" is left out as
        // the same title in another case, and "Elite" does not match.
        assertEquals(Arrays.asList("Pacman", "Super Pac"), titles);
        cursor.moveToFirst();
        assertEquals("G", cursor.getString(2));
        assertEquals("1984", cursor.getString(3));
        // Columns 2, 3 and 5 hold the gallery name, the year and the launch URI. Pacman sits at
        // ordinal 1 in G, hence %231.
        assertEquals("content://cyrovio.azimuth/launch/G/%231", cursor.getString(5));

        // The handheld path returns no suggestions for the same query.
        assertEquals(0, resolver.query(Uri.parse(SEARCH + "/handheld"), null, " ?", new String[] {"Pac"}, null).getCount());
    }

    @Test
    public void defaultChannelIsFoundByItsNameElseCreated() {
        TvChannels channels = Robolectric.setupContentProvider(TvChannels.class, TvContract.AUTHORITY);
        channels.add("Other");
        // Rows get ids 1 ("Other") and 2 (the default name). StartupTask must find id 2 by its
        // name and add no row.
        long id = channels.add(context.getString(R.string.default_channel_name));
        new StartupTask(0).run();
        assertEquals(id, App.getSettings().get("default_channel", 0L));
        assertEquals(2, channels.rows.size());

        // Clearing the stored id and removing row 1 leaves only "Other". The lookup must then
        // create a new channel, which gets id 3 and brings the count back to 2.
        App.getSettings().set("default_channel", 0L);
        channels.rows.remove(1);
        assertEquals(3L, BroadcastListener.getDefaultChannelId());
        assertEquals(2, channels.rows.size());
    }

    // Helpers

    /** Runs the main looper through a second: posted work and the drawer's slide. */
    private static void idle() {
        // One second covers both posted work and the drawer's slide animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The screen's frames while the drawer slides: the drawer moves as it is drawn. */
    private static void slide(Activity activity) {
        // Two rounds of idling and drawing a full-size frame are needed for the drawer to finish
        // moving; idling alone does not move it.
        View window = activity.getWindow().getDecorView();
        for (int i = 0; i < 2; i++) {
            idle();
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /** A gallery of the paid module, as SearchProvider and GalleryUri find it: named items of 1984, no screenshot file. */
    private static Gallery gallery(String name, String... titles) {
        List<ImageFile> items = new ArrayList<>();
        for (String title : titles) {
            // Each item's id comes from its title's hashCode, and all items share the same artwork
            // path.
            ImageFile item = new ImageFile(title.hashCode(), title, null, "+artwork/disk.png", title + ".dsk", null);
            item.year = "1984";
            items.add(item);
        }
        Gallery gallery = new TestGallery(name, items);
        // Replaces every installed gallery with this one alone and empties the item list; tests
        // that need several galleries set galleries again afterwards.
        Gallery.galleries = new Gallery[] {gallery};
        Gallery.items = new ImageFile[0];
        return gallery;
    }

    /** A gallery with its items at hand and no files. */
    static class TestGallery extends Gallery {
        final String name;
        final List<ImageFile> items;
        /**
         * Everything beyond the name and items is a no-op, null or fixed value, so only lookups by
         * name, index and item are meaningful.
         */
        TestGallery(String name, List<ImageFile> items) { this.name = name; this.items = items; }
        @Override public String getName() { return name; }
        @Override public String toString() { return name; }
        @Override public List<ImageFile> getItems() { return items; }
        @Override public List<ImageFile> getRecentItems() { return items; }
        @Override public File getFile(ImageFile item, String toCacheDir) { return null; }
        @Override public boolean isHidden() { return false; }
        @Override public boolean isEditable() { return false; }
        @Override public boolean isReadOnly() { return true; }
        @Override public void showOptions(FragmentActivity a, Host h) {}
        @Override public void showItemOptions(FragmentActivity a, ImageFile i, Host h) {}
        /**
         * GalleryUri's ordinal form relies on this index and on getItems returning the same list.
         */
        @Override public int indexOfItem(ImageFile item) { return items.indexOf(item); }
        @Override public void showItemDetails(FragmentActivity a, ImageFile i, Host h) {}
        @Override public int addItem(ImageFile item, boolean aliased) { return -1; }
        @Override public Uri getUri(ImageFile item) { return null; }
        @Override public Drawable getIcon() { return null; }
        @Override public void refreshItem(ImageFile item) {}
        @Override public void refresh() {}
        @Override public void reload() {}
        @Override public List getCategories() { return null; }
        @Override public Bitmap getThumbnail(Context context) { return null; }
        @Override public Bitmap loadBitmap(ImageFile item) { return null; }
        @Override public Boolean isFavorite(ImageFile item) { return false; }
        @Override public void moveItem(ImageFile item, Gallery gallery) {}
        @Override public void invalidate() {}
        @Override public void showDialog(int m, int c, FragmentActivity a, String t, ImageFile i, Host h, boolean b, String... choices) {}
    }

    /** The system's TV provider: channel rows, and the logo last written. */
    public static class TvChannels extends ContentProvider {
        /**
         * Rows are kept in insertion order, and each carries its _ID.
         */
        final List<ContentValues> rows = new ArrayList<>();
        File logo;
        long lastId;

        long add(String name) {
            ContentValues values = new ContentValues();
            values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, name);
            // Inserts through this provider's own insert and returns the new id.
            return ContentUris.parseId(insert(TvContract.Channels.CONTENT_URI, values));
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores selection and order and returns every row; columns are filled by projection
         * name, and a missing one reads as null.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            // The pre-increment numbers rows 1, 2, 3 and so on. An id is never reused, even after
            // a row is removed.
            row.put(TvContract.Channels._ID, ++lastId);
            rows.add(row);
            return ContentUris.withAppendedId(uri, lastId);
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Segment 1 of the URI names the logo file and is expected to be the channel id. Only
            // the last file opened is remembered in logo.
            logo = new File(getContext().getCacheDir(), "logo-" + uri.getPathSegments().get(1));
            return ParcelFileDescriptor.open(logo, ParcelFileDescriptor.parseMode(mode));
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
