/*
 * Shows an optional splash video, then forwards to TvActivity or HandheldActivity depending on
 * App's isTelevision flag. A VIEW intent, or KEY_SPLASH_SCREEN being off, skips the video and
 * forwards at once. Otherwise the video's end, a touch, or a setup exception calls next(). onPause
 * and onResume stop and restart both the GL render thread and the MediaPlayer by setting
 * AlphaMovieView fields directly. releaseRenderer interrupts GL threads that appeared after this
 * class was loaded.
 */
package cyrovio.azimuth.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import com.alphamovie.lib.AlphaMovieView;
import com.alphamovie.lib.GLTextureView;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.TelemetryLoggerManager;

import java.util.Set;

import jemu.settings.Settings;

import cyrovio.azimuth.App;
import cyrovio.azimuth.R;

@Keep
public class SplashScreen extends FragmentActivity {

    private static final Logger logger = TelemetryLoggerManager.getLogger();

    /**
     * Snapshot taken at class load; releaseRenderer skips any thread in it, so GL threads alive
     * before the splash are not interrupted.
     */
    private static final Set<Thread> EXISTING_THREADS = Thread.getAllStackTraces().keySet();

    private AlphaMovieView videoHolder = null;

    static {
        if (logger.isEnabled(Logger.Level.VERBOSE))
            logger.v("Existing threads: " + EXISTING_THREADS);
    }

    /**
     * The isFinishing check makes a second call harmless: a touch calls next and finishes, and a
     * later video-end callback returns here without starting the target again.
     */
    private void next() {

        releaseRenderer();

        if (isFinishing())
            return;

        final Intent intent = new Intent(this, App.getInstance().isTelevision ?
                TvActivity.class : HandheldActivity.class);

        startActivity(intent);

        finish();
    }


    public synchronized static void releaseRenderer() {

        final Set<Thread> threadSet = Thread.getAllStackTraces().keySet();

        if (logger.isEnabled(Logger.Level.VERBOSE))
            logger.v("Active threads: " + threadSet);

        for (Thread thread : threadSet) {

            // For example, a thread named "GLThread 12" created by the splash view is interrupted,
            // while one already in the snapshot is left running.
            if (thread.getName().startsWith("GLThread") && !EXISTING_THREADS.contains(thread)) {

                if (logger.isEnabled(Logger.Level.DEBUG))
                    logger.d("Interrupting %s...", thread.getName());

                thread.interrupt();
            }
        }

        logger.d("No more renderer GLThreads found.");
    }

    public synchronized static void startLogo(AlphaMovieView videoHolder, final AlphaMovieView.OnVideoEndedListener callback) {

        videoHolder.setVideoFromAssets("artwork/splash.mp4");
        videoHolder.setLooping(false);

        // A null callback leaves the end listener unset, so nothing advances when the video ends.
        if (callback != null)
            videoHolder.setOnVideoEndedListener(callback);

        videoHolder.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        final Intent intent = getIntent();

        logger.i("Splash screen starting by " + intent);

        super.onCreate(savedInstanceState);

        final boolean isTelevision = App.getInstance().isTelevision;

        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {

            // The data URI is passed on with the VIEW action, which HandheldActivity reads to
            // store it for launch.
            startActivity(new Intent(Intent.ACTION_VIEW, intent.getData(), this, isTelevision ?
                    TvActivity.class : HandheldActivity.class));

            finish();

            return;
        }

        {
            final Settings settings = App.getSettings();

            // The default is !isTelevision, so the splash is on for handheld devices and off for
            // TV unless set otherwise.
            if (!settings.get(settings.KEY_SPLASH_SCREEN, !isTelevision)) {

                startActivity(new Intent(this, isTelevision ? TvActivity.class : HandheldActivity.class));

                finish();

                return;
            }
        }

        try {
            setContentView(R.layout.layout_splash);

            videoHolder = findViewById(R.id.viewSplash);

            startLogo(videoHolder, () -> {
                next();
            });

        } catch (Exception e) {
            // Any failure in inflating the layout or starting the video skips straight to the next
            // activity.
            logger.e(e);
            next();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (videoHolder != null) {

            // Pause the render thread and wait until it acknowledges the pause or exits.
            GLTextureView.GLThread renderThread = videoHolder.glThread;
            GLTextureView.GLThreadManager threadManager = GLTextureView.glThreadManager;

            // wait and notifyAll require holding the manager's monitor; the loop re-checks because
            // a wakeup may be meant for another thread.
            synchronized (threadManager) {
                Log.i("GLThread", "onPause tid=" + renderThread.getId());
                renderThread.requestPaused = true;
                threadManager.notifyAll();
                while (!renderThread.exited && !renderThread.paused) {
                    Log.i("Main thread", "onPause waiting for mPaused.");
                    try {
                        GLTextureView.glThreadManager.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }

            final MediaPlayer player = videoHolder.mediaPlayer;

            if (player != null) {
                // Only a STARTED player is paused and recorded as PAUSED, so onResume restarts
                // only what this method paused.
                if (videoHolder.state == AlphaMovieView.PlayerState.STARTED) {
                    player.pause();
                    videoHolder.state = AlphaMovieView.PlayerState.PAUSED;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (videoHolder != null) {

            // Undoes onPause: the render thread and a paused player go on.
            synchronized (GLTextureView.glThreadManager) {
                videoHolder.glThread.requestPaused = false;
                GLTextureView.glThreadManager.notifyAll();
            }

            if (videoHolder.mediaPlayer != null && videoHolder.state == AlphaMovieView.PlayerState.PAUSED) {
                videoHolder.mediaPlayer.start();
                videoHolder.state = AlphaMovieView.PlayerState.STARTED;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (videoHolder != null) {
            if (videoHolder.mediaPlayer != null) {
                // A started or paused player is stopped before leaving; next() runs in either
                // case.
                if (videoHolder.state == AlphaMovieView.PlayerState.STARTED
                        || videoHolder.state == AlphaMovieView.PlayerState.PAUSED) {
                    videoHolder.mediaPlayer.stop();
                    videoHolder.state = AlphaMovieView.PlayerState.STOPPED;
                }
            }

            next();
            return true;
        }

        // Without a video view the touch is left unhandled.
        return false;
    }

}
