/*
 * Checks the app's shell under Robolectric: the splash and when it hands over, the handheld
 * activity's drawer and back-to-exit, the About screen and licence list, and the App-level
 * services. These services are error reporting, analytics log lines, base-build feature gating,
 * the uncaught-exception chain and the billing retry scheduler. Shared helpers advance only the
 * main looper's virtual clock, read the next started activity, and search ShadowLog for log lines.
 * Tests that start HandheldActivity leave a current Emulator behind, so each test ends by
 * destroying it.
 */
package cyrovio.azimuth;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;
import androidx.preference.PreferenceFragmentCompat;

import com.alphamovie.lib.AlphaMovieView;
import com.android.billingclient.api.BillingResult;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.emulation.SubscriptionManager;
import app.input.CpcKeyboardFragment;
import cyrovio.azimuth.content.Gallery;
import cyrovio.azimuth.ui.HandheldActivity;
import cyrovio.azimuth.ui.SplashScreen;
import cyrovio.azimuth.ui.pref.AboutLibrariesActivity;
import cyrovio.azimuth.ui.pref.AboutPreferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/** Splash, handheld shell, About and licences, and the app services. */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    /**
     * Robolectric creates the application from the manifest, so it is the app's App instance.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Tests that start HandheldActivity leave Emulator.current() set and running. Destroying
        // it keeps the next test from starting with one.
        Emulator.destroy();
    }

    /**
     * Unlike AppHost.idle, this only moves virtual time and does not sleep, so work on other
     * threads gets no extra real time here.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String nextActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so a second call gives the next
        // one or null.
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * A null tag matches any tag. The throwable's string is appended so parts can match an
     * exception's message, such as "no protocol" in a MalformedURLException logged with
     * "Unexpected error reported".
     */
    private static boolean logged(String tag, String... parts) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (tag != null && !tag.equals(item.tag)) continue;
            String text = item.msg + (item.throwable == null ? "" : " " + item.throwable);
            if (Arrays.stream(parts).allMatch(text::contains)) return true;
        }
        return false;
    }

    private static boolean waitForLog(String tag, String... parts) throws InterruptedException {
        // Polls for up to 100 × 50 ms, five seconds of real time, for lines written by other
        // threads. A final check decides the result.
        for (int i = 0; i < 100 && !logged(tag, parts); i++) Thread.sleep(50);
        return logged(tag, parts);
    }

    // Splash

    @Test
    public void splashPlaysTheMovieAndMovesOnWhenItEnds() {
        // Every media source reports a 2000 ms duration, so the splash clip ends two seconds into
        // virtual time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        AlphaMovieView movie = splash.findViewById(R.id.viewSplash);
        assertEquals(AlphaMovieView.PlayerState.STARTED, movie.state);
        // Half-way through the clip, SplashScreen has started nothing yet.
        idle(1000);
        assertNull(nextActivity(splash));
        // 1000 + 1100 = 2100 ms, past the 2000 ms end, so the handheld activity has been started
        // and the splash is finishing.
        idle(1100);
        assertEquals(HandheldActivity.class.getName(), nextActivity(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void pausingPausesTheSplashResumingPlaysOnAndATouchSkipsIt() throws InterruptedException {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        AlphaMovieView movie = controller.get().findViewById(R.id.viewSplash);
        controller.pause();
        assertEquals(AlphaMovieView.PlayerState.PAUSED, movie.state);
        // Pausing stops both the movie's GL thread and the MediaPlayer, not only the state field.
        assertTrue(movie.glThread.paused);
        assertFalse(movie.mediaPlayer.isPlaying());
        controller.resume();
        assertEquals("coming back plays on", AlphaMovieView.PlayerState.STARTED, movie.state);
        assertTrue(movie.mediaPlayer.isPlaying());
        // The GL thread resumes on its own thread, so its flag is polled for up to a second of
        // real time.
        for (int i = 0; i < 100 && movie.glThread.paused; i++) Thread.sleep(10);
        assertFalse(movie.glThread.paused);

        // A touch is consumed, stops the clip and moves on at once, without waiting for the clip
        // to end.
        assertTrue(controller.get().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertEquals(AlphaMovieView.PlayerState.STOPPED, movie.state);
        assertEquals(HandheldActivity.class.getName(), nextActivity(controller.get()));
    }

    @Test
    public void aViewIntentSkipsTheSplashForwardingItsDataAndThePreferenceTurnsItOff() {
        // The uri is only forwarded, never opened, so no provider is needed for it.
        Uri disk = Uri.parse("content://host.files/game.dsk");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, new Intent(Intent.ACTION_VIEW, disk)).setup().get();
        // With a VIEW intent the movie view is never created, and the next activity gets the same
        // action and data.
        assertNull(splash.findViewById(R.id.viewSplash));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HandheldActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(disk, next.getData());

        // Once the splash preference is off, even a plain launch creates no movie view and goes
        // straight on.
        App.getSettings().set(App.getSettings().KEY_SPLASH_SCREEN, false);
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertNull(splash.findViewById(R.id.viewSplash));
        assertEquals(HandheldActivity.class.getName(), nextActivity(splash));
    }

    // Handheld shell

    private static HandheldActivity startHandheld() {
        // The 100 ms lets work posted during startup run before a test inspects the activity.
        HandheldActivity activity = Robolectric.buildActivity(HandheldActivity.class).setup().get();
        idle(100);
        return activity;
    }

    /** The compositor's part: frames drawn while the drawer slides. */
    private static void settle(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Forty 16 ms frames, about 640 ms of virtual time, each one drawing the decor into a
        // throwaway 1 × 1 bitmap.
        for (int i = 0; i < 40; i++) {
            idle(16);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private static int destination(Activity activity) {
        // Returns the id of the navigation destination currently shown in the nav host fragment.
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    @Test
    public void theDrawerNavigatesPausesTheEmulatorWhileOpenAndExits() {
        HandheldActivity activity = startHandheld();
        assertNotNull(activity.getSupportActionBar());
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // In this build the drawer hides the gallery and files entries.
        assertFalse(drawer.getMenu().findItem(R.id.nav_gallery).isVisible());
        assertFalse(drawer.getMenu().findItem(R.id.nav_files).isVisible());
        assertTrue(Emulator.current().computer.isRunning());

        // Opening without animation makes the drawer open at once. The 100 ms idle then shows the
        // emulator paused while it is open.
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        idle(100);
        assertFalse(Emulator.current().computer.isRunning());
        // Back with the drawer open closes it rather than leaving. The emulator runs again once
        // the slide has settled.
        activity.onBackPressed();
        settle(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertTrue(Emulator.current().computer.isRunning());
        assertFalse(activity.isFinishing());

        // Preferences are reached by navigation id, while About is checked by the fragment type it
        // shows.
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_preferences));
        idle(100);
        assertEquals(R.id.nav_preferences, destination(activity));
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_about));
        idle(100);
        assertTrue(App.getCurrentFragment(activity) instanceof AboutPreferences);

        // Exit finishes the activity and leaves no current emulator.
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_exit));
        assertTrue(activity.isFinishing());
        assertNull(Emulator.current());
    }

    @Test
    public void backTwiceAtHomeExitsOnlyWithinThreeSeconds() {
        HandheldActivity activity = startHandheld();
        // Leaving home first shows that back from another destination returns home with no toast.
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.nav_preferences);
        idle(100);
        activity.onBackPressed();
        idle(100);
        assertEquals(R.id.nav_home, destination(activity));
        assertNull(ShadowToast.getLatestToast());

        String hint = app.getString(R.string.label_press_again_back_to_exit);
        // First back at home shows the hint. After 3100 ms, past the three-second window, a second
        // back only shows the hint again. The next back comes 2900 ms later, inside the new
        // window, and finishes the activity, destroying the emulator.
        activity.onBackPressed();
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        idle(3100);
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        idle(2900);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(Emulator.current());
    }

    // About and licences

    @Test
    public void aboutShowsItsRowsCopiesTheInstallIdAndOpensTheLicences() {
        HandheldActivity activity = startHandheld();
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.nav_about);
        idle(100);
        PreferenceFragmentCompat about = (PreferenceFragmentCompat) App.getCurrentFragment(activity);
        // The install id shown by About is the one telemetry holds; clicking its row must copy
        // exactly this value.
        String fiid = app.telemetry.getFiid();
        assertNotNull(fiid);
        // The version row's title is the version label formatted with "1.11".
        assertEquals(app.getString(R.string.label_about_version, "1.11"),
                about.findPreference(app.getString(R.string.key_about_version)).getTitle().toString());
        // Without a subscription the status reads "not applicable" and the description row is
        // hidden; the About view also holds the splash movie view.
        assertEquals(app.getString(R.string.label_not_applicable),
                about.findPreference(app.getString(R.string.key_about_subscription_status)).getSummary().toString());
        assertFalse(about.findPreference(app.getString(R.string.key_about_subscription_description)).isVisible());
        assertNotNull(about.getView().findViewById(R.id.viewSplash));

        about.findPreference(app.getString(R.string.key_about_fiid)).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(fiid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.label_copied_to_clipboard), ShadowToast.getTextOfLatestToast());

        // The base build has no subscription handler: a purchase row is answered by a log line.
        ShadowLog.clear();
        // The purchase row is expected to log rather than start a purchase.
        about.findPreference(app.getString(R.string.key_about_subscription_purchase_2)).performClick();
        assertTrue(logged(null, "Failed accessing resource!"));

        // The open-source row starts the licence list activity.
        about.findPreference(app.getString(R.string.key_about_foss)).performClick();
        assertEquals(AboutLibrariesActivity.class.getName(), nextActivity(activity));
    }

    @Test
    public void theLicenceListSortsMetadataAndXmlEntriesAndShowsOneOnATap() {
        AboutLibrariesActivity activity = Robolectric.buildActivity(AboutLibrariesActivity.class).setup().get();
        assertEquals(app.getString(R.string.pref_about_foss), activity.getTitle().toString());
        ListView list = activity.findViewById(R.id.about_libraries_listview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(list.getAdapter().getItem(i).toString());
        List<String> sorted = new ArrayList<>(names);
        // Names must already be in case-insensitive order, so capitalisation alone does not decide
        // where an entry goes.
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, names);
        assertTrue(names.contains("AndroidX_AppCompat"));
        assertTrue(names.contains("Android Logger"));

        int billing = names.indexOf("Play_Billing_Library");
        // Clicking with a null view at the entry's position opens a dialog whose message is that
        // licence's text.
        list.performItemClick(null, billing, billing);
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(text.getText().toString().startsWith("Apache License, Version 2.0"));
    }

    /** Serves the licence metadata from {@link #metadata} instead of the app's raw resource. */
    @Implements(Resources.class)
    public static class MetadataResources extends ShadowResources {
        static String metadata;
        @RealObject Resources real;

        @Implementation
        protected InputStream openRawResource(int id) {
            if (id == R.raw.third_party_license_metadata) {
                return new ByteArrayInputStream(metadata.getBytes(StandardCharsets.UTF_8));
            }
            // The @Direct reflector calls the real Resources method, bypassing this shadow, so
            // other raw resources load normally instead of recursing here.
            return reflector(ResourcesReflector.class, real).openRawResource(id);
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct InputStream openRawResource(int id);
        }
    }

    @Test
    @Config(shadows = MetadataResources.class)
    public void licenceMetadataLinesSliceTheBlobAndAMalformedLineStopsTheList() {
        // Each metadata line is read as "start:length name" into the licence blob. "0:14 Apache"
        // gives the first 14 characters, "Apache License", and "0:0 Empty" gives "".
        MetadataResources.metadata = "0:14 Apache\n0:0 Empty\n";
        ListView list = Robolectric.buildActivity(AboutLibrariesActivity.class).setup().get()
                .findViewById(R.id.about_libraries_listview);
        int apache = -1, empty = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals("Apache")) apache = i;
            if (list.getAdapter().getItem(i).toString().equals("Empty")) empty = i;
        }
        list.performItemClick(null, empty, empty);
        assertEquals("", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        list.performItemClick(null, apache, apache);
        assertEquals("Apache License", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Without a space after the numbers, "0:14Apache" fails to build the list with
        // IndexOutOfBoundsException. "0:100000" runs past the blob, and "0:x" is not a number.
        MetadataResources.metadata = "0:14Apache\n";
        assertThrows(IndexOutOfBoundsException.class,
                () -> Robolectric.buildActivity(AboutLibrariesActivity.class).setup());
        MetadataResources.metadata = "0:100000 Apache\n";
        assertThrows(IndexOutOfBoundsException.class,
                () -> Robolectric.buildActivity(AboutLibrariesActivity.class).setup());
        MetadataResources.metadata = "0:x Apache\n";
        assertThrows(NumberFormatException.class,
                () -> Robolectric.buildActivity(AboutLibrariesActivity.class).setup());
    }

    // App services

    @Test
    public void reportErrorToastsExpectedErrorsAndReportsBugs() {
        // A bare FragmentActivity is enough to host the toasts.
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String unexpected = app.getString(R.string.label_unexpected_error);

        // An IOException or IllegalAccessException counts as an expected error: its own message is
        // toasted and nothing is logged as unexpected.
        App.reportError(activity, new IOException("Disk full"));
        idle(10);
        assertEquals("Disk full", ShadowToast.getTextOfLatestToast());
        App.reportError(activity, new IllegalAccessException("Unknown file format"));
        idle(10);
        assertEquals("Unknown file format", ShadowToast.getTextOfLatestToast());
        assertFalse(logged(null, "Unexpected error reported"));

        // MalformedURLException, though an IOException, gets the generic message and is logged as
        // unexpected with its own text, as an IllegalStateException is.
        App.reportError(activity, new MalformedURLException("no protocol"));
        idle(10);
        assertEquals(unexpected, ShadowToast.getTextOfLatestToast());
        assertTrue(logged(null, "Unexpected error reported", "no protocol"));
        App.reportError(activity, new IllegalStateException("bug"));
        idle(10);
        assertEquals(unexpected, ShadowToast.getTextOfLatestToast());
        assertTrue(logged(null, "Unexpected error reported", "bug"));

        ShadowToast.reset();
        // With no activity there is nothing to show, so no toast appears.
        App.reportError(null, new IOException("nobody to show"));
        idle(10);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void analyticsEventsAndTheBootReportReachAnalytics() throws InterruptedException {
        // Analytics events appear as "FirebaseAnalytics" log lines: "ad" with the unit, shown flag
        // and failure reason, and "select_content" with type and name.
        App.logAdEvent("banner", "no fill", false);
        assertTrue(logged("FirebaseAnalytics", "ad ", "ad_unit=banner", "shown=false", "failure_reason=no fill"));
        App.logContentSelected("external", "content://host.files/game.dsk", "game.dsk");
        assertTrue(logged("FirebaseAnalytics", "select_content", "content_type=external", "item_name=game.dsk"));

        // Ejecting a disk boots an eject source, whose boot report goes through App.reporter.
        startHandheld();
        // Ejecting drive 0 toasts drive "A". Its boot report arrives later from another thread, so
        // the log is awaited.
        app.ejectDisk(0);
        assertEquals(app.getString(R.string.label_disk_ejected, "A"), ShadowToast.getTextOfLatestToast());
        assertTrue(waitForLog("FirebaseAnalytics", "boot", "content_type=EjectSource"));
    }

    @Test
    public void featuresAreUnavailableInTheBaseBuild() {
        // In the base build, initialize leaves the plain SubscriptionManager as the instance.
        SubscriptionManager.initialize();
        SubscriptionManager manager = SubscriptionManager.instance;
        assertSame(SubscriptionManager.class, manager.getClass());
        assertFalse(App.isIabBuild);
        // findHandlerClass gives null for a class that cannot be found and the class itself when
        // it exists. mapKeyboardClass keeps the standard keyboard.
        assertNull(SubscriptionManager.findHandlerClass("cyrovio.iab.free.ui.emu.SmallKeyboardFragment"));
        assertSame(CpcKeyboardFragment.class, SubscriptionManager.findHandlerClass("app.input.CpcKeyboardFragment"));
        assertSame(CpcKeyboardFragment.class, manager.mapKeyboardClass(CpcKeyboardFragment.class));
        assertEquals(0, Gallery.getAllGalleries().length);
        assertNull(Gallery.getFavorites());

        List<Object> hook = new ArrayList<>();
        // reportUnavailable hands false to the callback and logs an ad event whose failure reason
        // names the missing handler; getUnavailableMessage returns the same text.
        manager.reportUnavailable(null, R.string.adkey_upon_external, hook::add);
        assertEquals(Collections.singletonList(false), hook);
        assertTrue(logged("FirebaseAnalytics", "ad_unit=" + app.getString(R.string.adkey_upon_external),
                "failure_reason=No iab.SubscriptionHandler instance"));
        assertEquals("No iab.SubscriptionHandler instance",
                manager.getUnavailableMessage(null, R.string.adkey_upon_external));

        // The unavailable feature's name appears in the log.
        app.showFeatureUnavailable(R.string.feature_optimized_keyboard);
        assertTrue(logged(null, app.getString(R.string.feature_optimized_keyboard)));
    }

    @Test
    public void uncaughtExceptionsAreLoggedAndHandedOnToThePreviousHandler() {
        // The previous handler is saved and restored in finally, so later tests keep the real
        // chain.
        Thread.UncaughtExceptionHandler previous = app.telemetry.oldUncaughtExceptionHandler;
        List<Throwable> handedOn = new ArrayList<>();
        app.telemetry.oldUncaughtExceptionHandler = (thread, error) -> handedOn.add(error);
        try {
            Error crash = new AssertionError("crash");
            // Calling the default handler directly checks that it logs "Uncaught exception" and
            // then passes the same error on to the saved handler, without crashing a thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(Collections.singletonList(crash), handedOn);
            assertTrue(logged(null, "Uncaught exception", "crash"));
        } finally {
            app.telemetry.oldUncaughtExceptionHandler = previous;
        }
    }

    @Test
    public void billingRetriesBackOffUpToAMinuteResetOnSuccessAndTimeOut() throws InterruptedException {
        List<String> calls = new ArrayList<>();
        // The subclass records its callbacks so the test can see which ones fire and in what
        // order.
        SubscriptionManager scheduler = new SubscriptionManager(200) {
            @Override public void onReady() { calls.add("ready"); }
            @Override public void onTimeout() { calls.add("timeout"); }
        };
        // A non-zero response code, 2, is treated as a failure to retry.
        BillingResult failed = BillingResult.newBuilder().setResponseCode(2).setDebugMessage("offline").build();
        long[] delays = new long[8];
        // Each delay is read before a failure is reported: 1000 doubles to 32000, and doubling
        // again would give 64000, so it stays at the 60000 cap. None of these failures triggers a
        // callback.
        for (int i = 0; i < delays.length; i++) {
            delays[i] = scheduler.currentDelayMillis;
            scheduler.onResponse(failed, null, null);
        }
        assertArrayEquals(new long[] {1000, 2000, 4000, 8000, 16000, 32000, 60000, 60000}, delays);
        assertTrue(calls.isEmpty());

        // After 250 ms, longer than the 200 the scheduler was built with, the next two responses,
        // a failure and a null result, together produce a single timeout.
        Thread.sleep(250);
        scheduler.onResponse(failed, null, null);
        scheduler.onResponse(null, null, null);
        assertEquals(Collections.singletonList("timeout"), calls);

        // Response code 0 is success. It calls onReady, resets the delay to 1000 ms and clears the
        // start time to 0.
        scheduler.onResponse(BillingResult.newBuilder().setResponseCode(0).build(), null, null);
        assertEquals(Arrays.asList("timeout", "ready"), calls);
        assertEquals(1000, scheduler.currentDelayMillis);
        assertEquals(0, scheduler.startTimeMillis);
    }
}
