/*
 * Robolectric tests of helper classes, each built directly on the application context or plain
 * values. The tests check stack-trace trimming, progress drawing and animation, the elevation
 * overlay, per-thread randoms, parcel items, the context registry and the reveal view. Results are
 * compared with worked numbers or with Material's own ElevationOverlayProvider.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.view.ContextThemeWrapper;

import androidx.core.graphics.ColorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import app.connector.Connector;
import app.elevation.ElevationOverlayProvider;
import app.inject.ComponentProvider;
import app.parcel.AppClassLoader;
import app.parcel.ParcelItem;
import app.progress.AnimatorHost;
import app.progress.DrawingSpec;
import app.progress.IndicatorSpec;
import app.progress.ProgressDrawable;
import app.random.IntSource;
import app.random.RandomProvider;
import app.registry.ContextRegistry;
import app.stacktrace.ExceptionInfo;
import app.stacktrace.StackTraceFilter;
import app.stacktrace.StackTraceTrimmer;
import ui.reveal.CircularRevealView;

@RunWith(RobolectricTestRunner.class)
public class LibraryHelpersTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A 100x100 bitmap canvas gives draw calls a real surface to draw on.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));

    /**
     * Makes count distinct frames, call0 to call(count-1), each with its index as line number, so
     * assertSame can tell which frames survived trimming.
     */
    private static StackTraceElement[] frames(int count) {
        StackTraceElement[] trace = new StackTraceElement[count];
        for (int i = 0; i < count; i++) {
            trace[i] = new StackTraceElement("Caller", "call" + i, "Caller.java", i);
        }
        return trace;
    }

    /**
     * Keeps the first half of a trace, rounding down: 3000 frames give 1500, and 1501 give 750.
     */
    private static final StackTraceFilter HALF = trace -> Arrays.copyOf(trace, trace.length / 2);

    @Test
    public void recordsAThrowableWithItsCausesAndTrimmedTraces() {
        IOException outer = new IOException("outer", new IllegalStateException());
        outer.setStackTrace(frames(2000));
        ExceptionInfo info = new ExceptionInfo(outer, new StackTraceTrimmer(HALF));
        assertEquals("outer", info.message);
        assertEquals("java.io.IOException", info.className);
        // 2000 frames are over the 1024 limit, so HALF cuts them to 1000, which fits and is kept
        // as it is.
        assertEquals(1000, info.stackTrace.length);
        assertEquals("java.lang.IllegalStateException", info.cause.className);
        // The cause was built with no message and no cause, so the chain stops there.
        assertNull(info.cause.message);
        assertNull(info.cause.cause);
    }

    @Test
    public void traceAtTheLimitIsKeptAndFiltersSeeTheOriginal() {
        // 1024 frames is exactly the limit: the same array must come back and the filter, which
        // would fail the test, must never run.
        StackTraceElement[] atLimit = frames(1024);
        StackTraceFilter failing = trace -> {
            throw new AssertionError("no filter runs within the limit");
        };
        assertSame(atLimit, new StackTraceTrimmer(failing).trim(atLimit));

        // Both filters halve the 3000 frames to 1500, so the limiter cuts that to its first and
        // last 512 frames.
        StackTraceElement[] over = frames(3000);
        StackTraceElement[] trimmed = new StackTraceTrimmer(HALF, HALF).trim(over);
        assertEquals(1024, trimmed.length);
        // The head keeps indexes 0 to 511, the first 512 frames.
        assertSame(over[511], trimmed[511]);
        // The tail starts at 1500-512=988, so trimmed[512] is over[988] and trimmed[1023] is
        // over[1499], the last frame of the halved trace rather than of over.
        assertSame(over[988], trimmed[512]);
        assertSame(over[1499], trimmed[1023]);
    }

    /**
     * Records each call as a string so the test can compare call order and arguments; getSize 48
     * is what the drawable reports as its intrinsic width.
     */
    private static final class RecordingSpec extends DrawingSpec {
        final List<String> calls = new ArrayList<>();

        @Override
        public void prepareCanvas(Canvas canvas, Rect bounds, float growFraction) {
            // toShortString writes bounds as [left,top][right,bottom], for example [0,0][100,100].
            calls.add("prepare " + bounds.toShortString() + " " + growFraction);
        }

        @Override
        public void drawBackground(Canvas canvas, Paint paint) {
            calls.add("background");
        }

        @Override
        public void drawSegment(Canvas canvas, Paint paint, float start, float end, int color) {
            // Colours print as 8 hex digits with alpha first: Color.RED is ffff0000 and Color.BLUE
            // is ff0000ff.
            calls.add("segment " + start + "-" + end + " " + Integer.toHexString(color));
        }

        @Override
        public int getSize() {
            return 48;
        }
    }

    private static final class SpinningHost extends AnimatorHost {
        int starts;
        float phase;

        SpinningHost() {
            // Four positions read in pairs give two segments, 0 to 0.25 and 0.5 to 0.75, coloured
            // red and blue in that order.
            segmentColors = new int[] {Color.RED, Color.BLUE};
            segmentPositions = new float[] {0f, 0.25f, 0.5f, 0.75f};
        }

        /**
         * ObjectAnimator finds this setter by reflection from the property name "phase".
         */
        public void setPhase(float phase) {
            this.phase = phase;
        }

        @Override
        public void startAnimation() {
            // The count lets the test show the animation starts only once.
            starts++;
            animator = ObjectAnimator.ofFloat(this, "phase", 0f, 1f);
            animator.setDuration(1000L);
            animator.start();
        }
    }

    @Test
    public void drawsEachSegmentThroughTheDelegate() {
        RecordingSpec spec = new RecordingSpec();
        ProgressDrawable<IndicatorSpec> drawable =
                new ProgressDrawable<>(context, new app.progress.ProgressConfig() {}, spec, new SpinningHost());
        drawable.draw(canvas);
        // Bounds start empty, so draw must not reach the spec at all.
        assertTrue(spec.calls.isEmpty());

        drawable.setBounds(0, 0, 100, 100);
        drawable.draw(canvas);
        // growFraction 1.0 means fully grown; the background is drawn before the segments, which
        // come in position order.
        assertEquals(Arrays.asList("prepare [0,0][100,100] 1.0", "background", "segment 0.0-0.25 ffff0000",
                "segment 0.5-0.75 ff0000ff"), spec.calls);
        assertEquals(48, drawable.getIntrinsicWidth());

        spec.calls.clear();
        // Once hidden, draw must skip the spec again.
        drawable.setVisible(false, false);
        drawable.draw(canvas);
        assertTrue(spec.calls.isEmpty());
    }

    @Test
    public void startsTheAnimationAndCancelsItOnceHidden() {
        SpinningHost host = new SpinningHost();
        ProgressDrawable<IndicatorSpec> drawable =
                new ProgressDrawable<>(context, new app.progress.ProgressConfig() {}, new RecordingSpec(), host);
        // The first show must start the animation exactly once, and the call returns false.
        assertFalse(drawable.setVisibleAnimated(true, false, true));
        assertEquals(1, host.starts);
        assertTrue(host.animator.isRunning());

        // Hiding with animation runs the shrink, so the indicator keeps spinning meanwhile.
        assertTrue(drawable.setVisibleAnimated(false, false, true));
        assertTrue(host.animator.isRunning());

        // Hiding without animation must stop the animator at once and never restart it.
        drawable.setVisibleAnimated(false, false, false);
        assertFalse(host.animator.isRunning());
        assertEquals(1, host.starts);
    }

    @Test
    public void tintsOnlyTheSurfaceColourWhenTheThemeEnablesTheOverlay() {
        // The dark Material theme turns on the elevation overlay; Material's own provider, built
        // on the same context, is the reference.
        Context dark = new ContextThemeWrapper(context, com.google.android.material.R.style.Theme_MaterialComponents);
        ElevationOverlayProvider provider = new ElevationOverlayProvider(dark);
        com.google.android.material.elevation.ElevationOverlayProvider oracle =
                new com.google.android.material.elevation.ElevationOverlayProvider(dark);
        int surface = provider.surfaceColor;
        // At elevation 8 the overlay must change the surface colour.
        assertNotEquals(surface, provider.blendWithElevation(8f, surface));
        int translucent = ColorUtils.setAlphaComponent(surface, 0x80);
        // A half-transparent surface must also match the reference at each elevation, including 0.
        for (float elevation : new float[] {0f, 8f, 48f}) {
            assertEquals(oracle.compositeOverlayIfNeeded(surface, elevation), provider.blendWithElevation(elevation, surface));
            assertEquals(oracle.compositeOverlayIfNeeded(translucent, elevation),
                    provider.blendWithElevation(elevation, translucent));
        }
        // A colour that is not the surface colour comes back unchanged.
        assertEquals(Color.RED, provider.blendWithElevation(8f, Color.RED));

        Context light = new ContextThemeWrapper(context, com.google.android.material.R.style.Theme_MaterialComponents_Light);
        int lightSurface = new ElevationOverlayProvider(light).surfaceColor;
        // The light theme has the overlay off, so even the surface colour comes back unchanged.
        assertEquals(lightSurface, new ElevationOverlayProvider(light).blendWithElevation(8f, lightSurface));
    }

    @Test
    public void givesRandomIntsFromOneRandomPerThread() throws InterruptedException {
        ((RandomProvider) IntSource.IMPLEMENTATION).getRandom().setSeed(42L);
        assertEquals(new Random(42L).nextInt(), IntSource.DEFAULT.nextInt());

        RandomProvider provider = new RandomProvider();
        Random mine = provider.getRandom();
        // One thread always gets the same Random, and another thread gets a different one.
        assertSame(mine, provider.getRandom());
        Random[] other = new Random[1];
        Thread thread = new Thread(() -> other[0] = provider.getRandom());
        thread.start();
        // join makes the other thread's write to other[0] visible before the check.
        thread.join();
        assertNotSame(mine, other[0]);
    }

    @Test
    public void parcelItemRoundTripsAndComparesByName() {
        ParcelItem item = new ParcelItem(3, 1234L, "disc");
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // The read position is reset to 0 so createFromParcel reads from the start of what was
        // written.
        parcel.setDataPosition(0);
        ParcelItem copy = ParcelItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Index, timestamp and name survive the round trip, and label reads back as the empty
        // string.
        assertEquals(Arrays.asList(3, 1234L, "disc", ""), Arrays.asList(copy.index, copy.timestamp, copy.name, copy.label));

        ParcelItem other = new ParcelItem(9, 0L, "disc");
        // Equality and hash go by name only: index 3 against 9 and timestamp 1234 against 0
        // differ, yet the items are equal.
        assertEquals(item, other);
        assertEquals(item.hashCode(), other.hashCode());
        // compareTo follows the names, so "disc" sorts before "tape".
        assertTrue(item.compareTo(new ParcelItem(0, 0L, "tape")) < 0);
        assertEquals("disc", item.toString());
        assertSame(ParcelItem.class.getClassLoader(), AppClassLoader.classLoader);
    }

    @Test
    public void buildsTheRegistryAndTheRevealView() {
        ComponentProvider<Connector> provider = new ComponentProvider<Connector>() {};
        // The registry keeps the provider it was given and starts with an empty cache.
        ContextRegistry registry = new ContextRegistry(context, provider);
        assertSame(provider, registry.provider);
        assertTrue(registry.cache.isEmpty());

        CircularRevealView view = new CircularRevealView();
        // Drawing a reveal view with nothing set must not throw.
        view.draw(canvas);
        assertFalse(view.isOpaque());
        // On a view with nothing set, the test expects NullPointerException from
        // buildCircularRevealCache.
        assertThrows(NullPointerException.class, view::buildCircularRevealCache);
    }
}
