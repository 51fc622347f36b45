/*
 * Runs the app under Robolectric as a device would and leaves the window as a PNG, with the app's
 * log printed to standard output. main turns the command line into system properties and runs one
 * of two JUnit classes. Their only test calls host, which builds the launch intent, follows the
 * chain of started activities, then drives the main looper for the requested time. While it runs,
 * TextureViews are handed surfaces and drawn through the HostTextureView shadow. Static helpers
 * share one piece of state: the weak set of TextureViews that have already had a surface
 * announced.
 */
package cyrovio.azimuth;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowUIModeManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextureView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import cyrovio.azimuth.ui.SplashScreen;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the app, the way a device would: App created from the manifest,
 * SplashScreen launched (optionally with a VIEW intent, optionally as a TV device), the activities
 * it starts followed, the TextureView's surface made available, the main looper run while the
 * emulator runs, then a PNG of the window and the app's log. It asserts nothing and is not a test.
 * <p>
 * Usage (see README): AppHost [--tv] [--seconds N] [--png PATH] [FILE_PATH_OR_URI]
 */
public class AppHost {

    /** Authority of the host's file provider, standing for the file manager that hands over a file. */
    public static final String FILES_AUTHORITY = "host.files";

    /**
     * Settings go through system properties because JUnitCore builds the test class itself and
     * cannot pass arguments to it. "--seconds" and "--png" each consume the next argument. Any
     * other argument becomes the data, and a later one replaces an earlier one. The process exit
     * code is 0 only when the run had no failures.
     */
    public static void main(String[] args) {
        boolean tv = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--tv": tv = true; break;
                case "--seconds": System.setProperty("host.seconds", args[++i]); break;
                case "--png": System.setProperty("host.png", new File(args[++i]).getAbsolutePath()); break;
                default: System.setProperty("host.data", args[i]);
            }
        }
        // The device type is chosen by which class runs, because the qualifiers, the lazy
        // application and the TV mode are fixed per class by annotations.
        Result result = new JUnitCore().run(tv ? Tv.class : Handheld.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode lets snapshot render real pixels, and the HostTextureView shadow
     * replaces TextureView's canvas methods for this run.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = HostTextureView.class)
    public static class Handheld {
        @Test
        public void run() throws IOException {
            host();
        }
    }

    /**
     * The television qualifier gives the configuration its TV ui mode, and the lazy application
     * leaves room for asTelevision to run before App is created.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w960dp-h540dp-land-television", shadows = HostTextureView.class)
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public static class Tv {
        @Test
        public void run() throws IOException {
            asTelevision();
            host();
        }
    }

    /**
     * The device's part on a TV: its UiModeManager reports the television mode that the
     * configuration (qualifier "television") has. Call it before the application is first
     * touched, in a test class marked @LazyApplication(LazyLoad.ON).
     */
    public static void asTelevision() {
        ReflectionHelpers.setStaticField(ShadowUIModeManager.class, "sharedCurrentModeType",
                Configuration.UI_MODE_TYPE_TELEVISION);
    }

    /**
     * Sending ShadowLog to System.out makes every Log call of the app appear on the console as it
     * happens.
     */
    static void host() throws IOException {
        ShadowLog.stream = System.out;
        // The device's decoder: the splash clip plays for its two seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Without data the launch is a plain MAIN intent, so the splash plays. With data it is a
        // VIEW intent whose uri comes from toUri.
        String data = System.getProperty("host.data");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (data != null) {
            intent = new Intent(Intent.ACTION_VIEW, toUri(data));
        }
        Activity activity = launch(intent);
        // The default is 3 seconds, which run receives as 3000 ms; a value that is not a whole
        // number throws NumberFormatException here.
        long seconds = Long.parseLong(System.getProperty("host.seconds", "3"));
        run(activity, seconds * 1000);
        String png = System.getProperty("host.png");
        if (png != null) {
            snapshot(activity, new File(png));
            System.out.println("Window of " + activity.getClass().getName() + " written to " + png);
        }
    }

    /** A path is handed over as a content uri of the host's file provider; a uri goes as it is. */
    public static Uri toUri(String data) {
        if (data.contains(":/")) return Uri.parse(data);
        // The provider is registered only when a path needs it. Its openFile later reads the uri's
        // path back as a file of this machine.
        Robolectric.setupContentProvider(HostFiles.class, FILES_AUTHORITY);
        return new Uri.Builder().scheme("content").authority(FILES_AUTHORITY)
                .path(new File(data).getAbsolutePath()).build();
    }

    /** Starts SplashScreen with the intent and follows the activities it starts. */
    public static Activity launch(Intent intent) {
        // Setting the class keeps the caller's action and data but always targets SplashScreen,
        // whatever component the intent carried.
        intent.setClass(RuntimeEnvironment.getApplication(), SplashScreen.class);
        // setup() takes the activity through create, start, resume and visible before its started
        // activities are inspected.
        Activity activity = Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
        // At most 50 rounds of 100 ms, about five seconds. With the two-second splash clip,
        // SplashScreen starts its successor after roughly 20 rounds.
        for (int i = 0; i < 50; i++) {
            idle(100);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                // A splash with nothing started yet is still playing, so waiting continues. Any
                // other activity with nothing started is the final one.
                if (activity instanceof SplashScreen) continue;
                break;
            }
            activity = start(next);
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent next) {
        try {
            // The next activity class is loaded by the name in the intent's component, so the
            // intent must name an explicit component.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for about ms milliseconds of real time, while the emulator's threads run. */
    public static void run(Activity activity, long ms) {
        // The deadline is wall-clock time because the emulator's threads run in real time, not on
        // Robolectric's virtual clock.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Surfaces are checked every round because a TextureView may be laid out, or get its
            // listener, only after the launch.
            makeSurfacesAvailable(activity.getWindow().getDecorView());
            idle(50);
        }
    }

    /** The TV remote: presses each key, down and up. */
    public static void remote(Activity activity, int... codes) {
        for (int code : codes) {
            remote(activity, KeyEvent.ACTION_DOWN, code);
            remote(activity, KeyEvent.ACTION_UP, code);
        }
    }

    /**
     * The TV remote: the key goes through the window's input path as on a device, with the window
     * focused and out of touch mode, so that an unused D-pad key moves the focus.
     */
    public static void remote(Activity activity, int action, int code) {
        // A D-pad key moves focus only outside touch mode, which Robolectric otherwise reports.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        // Focus is granted only when missing, so repeated presses do not resend focus changes.
        if (!activity.getWindow().getDecorView().hasWindowFocus()) root.windowFocusChanged(true);
        long now = SystemClock.uptimeMillis();
        root.dispatchInputEvent(new KeyEvent(now, now, action, code, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_DPAD));
        idle(30);
    }

    /**
     * Sleeps in real time so background threads make progress, then advances the main looper's
     * clock by the same amount so that delayed posts fire in step with them.
     */
    public static void idle(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // A sleep cut short by interruption still advances the looper by the full amount; the
        // interrupt flag is restored for the caller.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Records TextureViews that have already been announced, so each one gets
     * onSurfaceTextureAvailable exactly once. Weak keys let views of finished activities be
     * collected.
     */
    private static final Set<TextureView> SURFACES = Collections.newSetFromMap(new WeakHashMap<>());

    /** The compositor's part: a laid-out TextureView gets its surface. */
    public static void makeSurfacesAvailable(View view) {
        // Walks the view tree depth-first. A TextureView is a leaf here, so its children are never
        // visited.
        if (view instanceof TextureView) {
            TextureView texture = (TextureView) view;
            // The check is repeated on every run round. A view with zero width or no listener is
            // not added, so it is tried again on a later round, and add returns false for one
            // already announced.
            if (texture.getWidth() > 0 && texture.getSurfaceTextureListener() != null
                    && SURFACES.add(texture)) {
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(
                        new SurfaceTexture(0), texture.getWidth(), texture.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                makeSurfacesAvailable(group.getChildAt(i));
            }
        }
    }

    /**
     * The decor view is drawn into a fresh ARGB bitmap and written as PNG, overwriting any
     * existing file.
     */
    public static void snapshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Width and height are kept at least 1 because createBitmap rejects zero sizes, for
        // example for a window that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The device's TextureView buffer, which Robolectric doesn't have: lockCanvas draws into a
     * bitmap of the view's size, and the view draws what was posted there.
     */
    @Implements(TextureView.class)
    public static class HostTextureView extends ShadowTextureView {
        /**
         * The real TextureView whose size decides the buffer.
         */
        @RealObject private TextureView real;
        /**
         * The buffer stays null until the first lockCanvas after layout. It is created once at
         * that size and is not resized later.
         */
        private Bitmap buffer;

        /**
         * Returns null before the view has a width, just as no canvas is available before a
         * surface exists. Otherwise every lock draws into the same bitmap.
         */
        @Implementation
        protected synchronized Canvas lockCanvas(Rect dirty) {
            // lockCanvas and draw share the buffer under the shadow's lock, since they may run on
            // different threads.
            if (buffer == null && real.getWidth() > 0) {
                buffer = Bitmap.createBitmap(real.getWidth(), real.getHeight(), Bitmap.Config.ARGB_8888);
            }
            return buffer == null ? null : new Canvas(buffer);
        }

        /**
         * There is nothing to post: drawing on the locked canvas already changed the buffer, and
         * draw reads it directly.
         */
        @Implementation
        protected void unlockCanvasAndPost(Canvas canvas) {
        }

        /**
         * Paints the buffer at the view's top-left. Before the first lock the view draws nothing
         * of its own.
         */
        @Implementation
        protected synchronized void draw(Canvas canvas) {
            if (buffer != null) canvas.drawBitmap(buffer, 0, 0, null);
        }
    }

    /** The file manager's provider: hands over a file of this machine by its path. */
    public static class HostFiles extends ContentProvider {
        /**
         * Returns true with no setup; every call works from the uri alone.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * The uri path is the absolute path that toUri put there. The file is always opened
         * read-only, whatever mode is asked for, and a missing file throws FileNotFoundException.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return "application/octet-stream"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
