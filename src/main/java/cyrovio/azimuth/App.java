/*
 * Application class that sets up crash reporting, analytics, settings, subscription state and an
 * HTTP cache in onCreate. It offers shared helpers to the rest of the app through the static weak
 * instance. It tracks the visible FragmentActivity via the lifecycle callbacks it registers on
 * itself. Helpers such as ejectDisk, refreshSubscriptionUi and reportError use that activity, or
 * the one passed in, to show toasts and run UI tasks. getSettings blocks background threads until
 * onCreate has assigned settings, so code that runs before onCreate finishes must not call it on
 * the main thread. The asset helpers copy files from the APK assets into the files directory or
 * read an asset as a set of lines.
 */
package cyrovio.azimuth;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.noveogroup.android.log.Logger;
import com.noveogroup.android.log.TelemetryLoggerManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import base.BaseApplication;

import app.emulation.DeviceSlotTask;
import app.emulation.EmulatorException;
import app.emulation.ErrorToastTask;
import app.emulation.SubscriptionManager;
import app.emulation.SubscriptionRefreshTask;

import jemu.settings.Settings;
import jemu.ui.Switches;

import cyrovio.azimuth.content.Gallery;

public class App extends BaseApplication implements Application.ActivityLifecycleCallbacks {

  /**
   * Shared zero-length arrays, so callers can return an empty result without allocating a new
   * array each time.
   */
  public static final String[] EMPTY_STRINGS = new String[0];
  public static final Gallery.ImageData[] EMPTY_ITEMS = new Gallery.ImageData[0];

  public static final Logger log = TelemetryLoggerManager.getLogger();
  /**
   * Weak so the static field does not itself keep the Application alive; set by the constructor
   * and read by getInstance, whose get() yields null once the referent is cleared.
   */
  public static WeakReference<App> instance = null;

  /**
   * exitPending and exitToast carry the first back press at the root destination over to the next
   * call of handleBackPress; a delayed task posted on mainHandler resets exitPending after three
   * seconds.
   */
  public boolean exitPending;
  public Toast exitToast;

  public final Handler mainHandler;
  public TelemetryLoggerManager telemetry;

  public static Boolean debugOverride;
  public boolean isTelevision;
  public static boolean isIabBuild;
  public static String galleryIndexKey;
  public float density;

  public Integer audioSessionId = null;
  public FirebaseAnalytics analytics = null;
  public final reporting.Reporter reporter = new reporting.Reporter();

  /**
   * Written by onActivityStarted and read from any thread, hence volatile; weak so that an
   * activity the system destroys can still be collected.
   */
  public volatile WeakReference<? extends FragmentActivity> activeActivity;
  /**
   * Null until onCreate assigns it; getSettings polls this field until then.
   */
  public volatile Settings settings;
  public volatile boolean ready;

  public App() {
    ready = false;
    settings = null;
    mainHandler = new Handler(Looper.getMainLooper());
    activeActivity = null;

    // A second construction replaces the static reference and only logs a warning, so getInstance
    // returns the most recently constructed App while it is reachable.
    if (instance != null) {
      log.w("Instantiating multiple application instance " + this + ", discarding " + instance.get());
    }
    instance = new WeakReference<>(this);
    // Registering here, before onCreate, means activity callbacks reach this object from the first
    // activity on.
    registerActivityLifecycleCallbacks(this);
  }

  /**
   * Reports an error, and forwards it to the user interface on the UI thread.
   *
   * @param activity Activity instance. May be null
   * @param error reported error
   */
  public static void reportError(Activity activity, Exception error) {
    // Example: FileNotFoundException is an IOException, so it is only logged at info level;
    // MalformedURLException is also an IOException but is excluded, so it and every type other
    // than IOException and IllegalAccessException go to reportUnexpected as a bug.
    boolean reportedBug;
    if (!(error instanceof MalformedURLException) && ((error instanceof IOException) ||
        (error instanceof IllegalAccessException))) {
      reportedBug = false;
    } else {
      reportedBug = true;
    }
    if (reportedBug) {
      try {
        // If the class or method cannot be found or invoked, the reflective exception is logged
        // and the toast below is still posted.
        Class<?> telemetryLoggerClass = Class.forName("com.noveogroup.android.log.TelemetryLogger");
        Method methodReportUnexpected = telemetryLoggerClass.getMethod("reportUnexpected", Exception.class);
        methodReportUnexpected.invoke(null, error);
      } catch (ReflectiveOperationException e) {
        log.e(e);
      }
    } else {
      // The full exception with its stack trace is logged only when debug level is enabled;
      // otherwise only its message is logged.
      if (log.isEnabled(Logger.Level.DEBUG)) {
        log.i(error);
      } else {
        log.i(error.getMessage());
      }
    }

    // Signal the hosting Activity to render the message on the screen (if possible)
    if (activity != null) {
      // ErrorToastTask receives the same bug flag that chose the reporting path above.
      activity.runOnUiThread(new ErrorToastTask(activity, reportedBug, error));
    }
  }

  @UiThread
  public final boolean handleBackPress(Activity activity, int rootDestination) {
    // Only the destination id is compared; a press anywhere other than rootDestination returns
    // true without touching the exit state.
    int currentId = Navigation.findNavController(activity, R.id.nav_host_fragment)
        .getCurrentDestination().getId();

    if (log.isEnabled(Logger.Level.VERBOSE)) {
      log.v("Back pressed while in destination " + currentId + ", checking against " + rootDestination);
    }
    if (currentId != rootDestination) {
      return true;
    }
    // Second press at the root within the 3000 ms window: the emulator is destroyed, the hint
    // toast is cancelled and the activity is finished.
    if (exitPending) {
      log.i("Application exiting");
      Emulator.destroy();
      if (exitToast != null) {
        exitToast.cancel();
      }
      activity.finish();
      return true;
    }
    // First press at the root arms the exit, shows the hint toast and returns false.
    exitPending = true;

    exitToast = Toast.makeText(activity, getString(R.string.label_press_again_back_to_exit), Toast.LENGTH_LONG);
    exitToast.show();

    // The second back press only exits within this delay
    mainHandler.postDelayed(() -> exitPending = false, 3000);
    return false;
  }

  public final void copyAssets(String path, String... names) {
    String separator = System.getProperty("file.separator");
    String destination = getFilesDir().toString();
    // An empty path copies straight into getFilesDir(); otherwise the subfolder is created first
    // and used for both the destination and the asset name. For example, path "roms" and name
    // "a.dsk" read asset "roms/a.dsk" into filesDir/roms/a.dsk.
    if (!path.equals("")) {
      File folder = new File(destination, path);
      folder.mkdirs();
      destination += separator + path;
    }
    for (String name : names) {
      String filename = path.equals("") ? name : path + separator + name;
      copyAssetFile(new File(destination, name), filename);
    }
  }

  public final void copyAssetFile(File destFile, String filename) {
    InputStream in = null;
    OutputStream out = null;

    try {
      in = this.getAssets().open(filename);
      out = new FileOutputStream(destFile);

      // Copies in 1 KB chunks until read returns -1; on an IOException the method logs a warning
      // and returns normally after the close step below.
      byte[] buffer = new byte[1024];
      int read;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
      out.flush();
      log.i("Successfully copied asset file " + destFile.toString());
    } catch (IOException e) {
      if (log.isEnabled(Logger.Level.WARN)) {
        log.w("Failed to copy asset file: " + filename + " to " + destFile.toString(),
                e);
      }
    }

    // Both streams are closed here on success and on failure; a null stream means it was never
    // opened.
    try {
      if (in != null) in.close();
      if (out != null) out.close();
    } catch (IOException ignored) {}
  }

  public final void ejectDisk(int driveIndex) {
    // Without a running emulator the call does nothing, not even a toast.
    Emulator emulator = Emulator.current();
    if (emulator == null) {
      return;
    }
    // The slot change runs on the emulator via post, while the toast and the Switches update
    // happen immediately on the calling thread.
    emulator.post(new DeviceSlotTask(emulator, driveIndex));
    // driveIndex -1 stands for the tape. Index 0 is shown as drive "A" and any other index as "B",
    // and that drive is marked empty by setting its Switches.imageInDrive entry to -1.
    if (driveIndex == -1) {
      Toast.makeText(getActiveActivity(), R.string.label_tape_ejected, Toast.LENGTH_SHORT).show();
    } else {
      Switches.imageInDrive[driveIndex] = -1;
      Toast.makeText(getActiveActivity(), getString(R.string.label_disk_ejected, driveIndex == 0 ? "A" : "B"), Toast.LENGTH_SHORT).show();
    }
  }

  public final void showFeatureUnavailable(int stringId) {
    String message = getString(stringId);
    EmulatorException exc;
    String handlerClassName = "cyrovio.iab.free.FeatureNotAvailableException";
    // The exception type is looked up by name through SubscriptionManager; on a reflective error
    // or NullPointerException, a plain EmulatorException with the same message is used instead.
    // Either way the exception is only logged, never thrown.
    try {
      Class<?> handlerClass = SubscriptionManager.findHandlerClass(handlerClassName);
      Constructor<?> ctor = handlerClass.getConstructor(String.class);
      exc = (EmulatorException) ctor.newInstance(message);
    } catch (ReflectiveOperationException | NullPointerException e) {
      log.e("Could not complete handling of FeatureNotAvailableException", e);
      exc = new EmulatorException(message);
    }
    // At verbose level the exception object is logged; otherwise only the message at info level.
    if (log.isEnabled(Logger.Level.VERBOSE)) {
      log.v(exc);
    } else {
      log.i("Not available feature " + message);
    }
  }

  @NonNull
  public final HashSet<String> readAssetLines(String assetName) {
    // Lines are decoded as ISO-8859-1, so every byte maps to one character; duplicates collapse in
    // the HashSet and line order is lost. On a read failure the lines collected so far, possibly
    // none, are returned.
    HashSet<String> out = new HashSet<>();
    try (InputStream is = getAssets().open(assetName);
         InputStreamReader isr = new InputStreamReader(is, StandardCharsets.ISO_8859_1);
         BufferedReader reader = new BufferedReader(isr)) {
      String line;
      while ((line = reader.readLine()) != null) {
        out.add(line);
      }
    } catch (IOException e) {
      log.i("Could not read text asset: %s", e.getMessage());
    }
    return out;
  }

  public final void refreshSubscriptionUi() {
    log.d("Refreshing GUI per latest subscription status");
    // The static gallery caches are cleared and the loader is invalidated under the Gallery class
    // lock, so another thread that takes the same lock sees either the old state or the fully
    // cleared one.
    synchronized (Gallery.class) {
      Gallery.index = null;
      Gallery.items = null;
      Gallery.favorites = null;
      Gallery.indexLoaded = false;
      Gallery.itemsLoaded = false;
      Gallery.galleryLoader.getByName("invalidate", null);
    }
    // Gallery.favorites is read after getFavorites returns and is invalidated only when it is
    // non-null.
    Gallery.getFavorites();
    Gallery favorites = Gallery.favorites;
    if (favorites != null) {
      favorites.invalidate();
    }

    // getCurrentFragment tolerates a null activity; the refresh task is posted only when an
    // activity is known.
    FragmentActivity activity = getActiveActivity();
    Fragment frag = getCurrentFragment(activity);
    if (activity != null) {
      activity.runOnUiThread(new SubscriptionRefreshTask(frag, activity));
    }
  }

  /**
   * Keeps track of the currently visible activity.
   *
   * @param activity started activity
   */
  @Override
  public final void onActivityStarted(@NonNull Activity activity) {
    // Only FragmentActivity instances become the active one; other activities are just logged and
    // leave the previous reference in place.
    if (activity instanceof FragmentActivity) {
      activeActivity = new WeakReference<>((FragmentActivity) activity);
      if (log.isEnabled(Logger.Level.DEBUG)) {
        log.d("Activity visible: " + activity);
      }
    } else {
      if (log.isEnabled(Logger.Level.DEBUG)) {
        log.d("Alien activity started: " + activity);
      }
    }
  }

  @Override
  public final void onActivityStopped(@NonNull Activity activity) {
    FragmentActivity active = activeActivity != null ? activeActivity.get() : null;
    // Stopping does not clear the reference, so getActiveActivity can still return a stopped
    // activity until another one starts or it is collected.
    if (activity == active) {
      // Do not also set activeActivity to null here!
      log.d("Activity invisible (but keeping the reference as much as possible): " + activity);
    } else {
      if (log.isEnabled(Logger.Level.DEBUG)) {
        log.d("Stopped a different activity %s than the active %s", activity, (active == null ? "null" : active));
      }
    }
  }

  @Override
  public final void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    // Treating creation as a start makes the new activity the active one before its onStart.
    onActivityStarted(activity);
  }
  @Override
  public final void onActivityResumed(@NonNull Activity activity) {}
  @Override
  public final void onActivityPaused(@NonNull Activity activity) {}
  @Override
  public final void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}
  @Override
  public final void onActivityDestroyed(@NonNull Activity activity) {}

  @Override
  public final void onCreate() {
    log.i("Creating Azimuth App");
    super.onCreate();

    // Initialize crash reporting through reflection
    try {
      // Crash reporting is initialized reflectively; a missing class or method is only logged.
      Class<?> telemetryLoggerClass = Class.forName("com.noveogroup.android.log.TelemetryLogger");
      Method methodInitialize = telemetryLoggerClass.getMethod("initializeCrashlytics");
      methodInitialize.invoke(null);
    } catch (ReflectiveOperationException e) {
      log.e(e);
    }
    analytics = FirebaseAnalytics.getInstance(this);

    // Install the telemetry manager as the default uncaught exception handler
    telemetry = TelemetryLoggerManager.getInstance();
    // The previous default handler is stored on the telemetry manager before it is replaced.
    telemetry.oldUncaughtExceptionHandler =
        Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(telemetry);

    telemetry.initializeReconfigurations(this);

    // A null or unlisted installer only produces a warning, and startup continues.
    final List<String> approvedInstallers = Arrays.asList("com.android.vending", "com.google.android.feedback");
    final String installerPackage = getPackageManager().getInstallerPackageName(getPackageName());
    if (installerPackage == null || !approvedInstallers.contains(installerPackage)) {
      log.w("App not installed via Google Play: " + installerPackage);
    }
    galleryIndexKey = getString(R.string.key_gallery_index);
    isTelevision = ((UiModeManager) getSystemService(UI_MODE_SERVICE)).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    audioSessionId = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).generateAudioSessionId();
    // Assigning settings releases background threads that are waiting in getSettings.
    settings = new Settings(this);
    density = getResources().getDisplayMetrics().density;
    // initialize must run before instance is read on the next line; isIabBuild is true when the
    // canonical class name of the chosen SubscriptionManager contains "iab".
    SubscriptionManager.initialize();
    isIabBuild = SubscriptionManager.instance.getClass().getCanonicalName().contains("iab");
    try {
      // 1024 * 1024 * 100 = 104,857,600 bytes, a 100 MiB cache in the "http" folder of the cache
      // directory; a failure is logged and the app runs without it.
      HttpResponseCache.install(new File(getCacheDir(), "http"), 1024 * 1024 * 100);
    } catch (IOException e) {
      log.w("HTTP response cache installation failed:" + e);
    }
  }

  public static App getInstance() { return instance.get(); }

  public static CharSequence getText2(int resId) { return getInstance().getText(resId); }

  public final FragmentActivity getActiveActivity() { return activeActivity != null ? activeActivity.get() : null; }

  /**
   * Returns the first child fragment of the navigation host, or null when there is no activity or
   * no host fragment.
   */
  public static Fragment getCurrentFragment(FragmentActivity activity) {
    if (activity == null) {
      return null;
    }
    Fragment navFragment = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    if (navFragment == null) {
      return null;
    }
    return navFragment.getChildFragmentManager().getFragments().get(0);
  }

  @NonNull
  public static Settings getSettings() {
    Settings settings;
    // On background threads the loop sleeps 500 ms per round until onCreate sets settings, logging
    // a warning with a stack trace each round; an interrupt is swallowed and the loop continues.
    // On the main thread it throws instead, because Application.onCreate itself runs there and
    // could never finish while that thread waits.
    while ((settings = getInstance().settings) == null) {
      if (Looper.myLooper() == Looper.getMainLooper()) {
        throw new RuntimeException("Premature request for Settings in main thread before App is initialized!");
      }
      log.w("Settings are not ready yet, yielding for half second!", new Exception());
      try {
        Thread.sleep(500);
      } catch (InterruptedException ignored) {
      }
    }
    return settings;
  }

  /**
   * Sends an "ad" event with ad_unit and shown, adding failure_reason only when it is non-null.
   */
  public static void logAdEvent(@NonNull String adUnit, @Nullable String failureReason, boolean shown) {
    Bundle params = new Bundle();
    params.putString("ad_unit", adUnit);
    params.putBoolean("shown", shown);
    if (failureReason != null) {
      params.putString("failure_reason", failureReason);
    }
    if (log.isEnabled(Logger.Level.VERBOSE)) {
      log.v("AD %s: %b, %s", adUnit, shown, failureReason);
    }
    getInstance().analytics.logEvent("ad", params);
  }

  /**
   * Sends "select_content" with content_type, adding item_id and item_name only when they are
   * non-null.
   */
  public static void logContentSelected(@NonNull String contentType, @Nullable String itemId, @Nullable String itemName) {
    Bundle params = new Bundle();
    params.putString("content_type", contentType);
    if (itemId != null) {
      params.putString("item_id", itemId);
    }
    if (itemName != null) {
      params.putString("item_name", itemName);
    }
    if (log.isEnabled(Logger.Level.VERBOSE)) {
      log.v("SELECT_CONTENT %s: %s, %s", contentType, itemId, itemName);
    }
    getInstance().analytics.logEvent("select_content", params);
  }
}
