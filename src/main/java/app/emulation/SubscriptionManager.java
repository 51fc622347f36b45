/*
 * Base subscription handler that does nothing, plus a class loader for optional feature classes.
 * handlerFactory looks up the free and pro handler classes by name and returns null when one is
 * absent. initialize runs the factory's initialize step and then, if no instance is set, falls
 * back to a plain instance with a zero timeout. findHandlerClass initializes lazily and delegates
 * to loadClass, which refuses a fixed set of names. The billing hooks here are empty or report
 * that the feature is unavailable.
 */
package app.emulation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import jemu.settings.Settings;

import cyrovio.azimuth.App;

import app.billing.BillingHelper;
import app.launch.EventBus;
import app.retry.RetryScheduler;
import app.retry.Task;
import callback.ResultConsumer;

public class SubscriptionManager extends RetryScheduler {

    public static final EventBus<SubscriptionManager> handlerFactory = new EventBus<SubscriptionManager>() {
        @Override
        public final Class<SubscriptionManager> defaultClass() {
            try {
                return (Class<SubscriptionManager>) Class.forName("cyrovio.iab.free.SubscriptionHandler");
            } catch (ClassNotFoundException nfe) {
                // A missing free handler is logged as an error, while a missing pro handler below
                // is only logged at verbose level.
                LOGGER.e("SubscriptionHandler not found!");
                return null;
            }
        }

        @Override
        public final Class<SubscriptionManager> proClass() {
            try {
                return (Class<SubscriptionManager>) Class.forName("cyrovio.iab.pro.SubscriptionHandler");
            } catch (ClassNotFoundException nfe) {
                LOGGER.v("SubscriptionHandler not found");
                return null;
            }
        }
    };

    public static SubscriptionManager instance;

    /**
     * The handler's initialize runs on every call; the default instance is created only while none is set.
     */
    public static synchronized void initialize() {
        SubscriptionManager.handlerFactory.getByName("initialize", null);
        if (instance == null) instance = new SubscriptionManager(0);
    }

    @Nullable
    public static <T> Class<? extends T> findHandlerClass(@NonNull String className) {
        // initialize always leaves instance set, so the loadClass call cannot hit a null instance.
        if (instance == null) initialize();
        return instance.loadClass(className);
    }

    public SubscriptionManager(long timeout) { super(timeout, null); }

    @Override
    public void onResult(Object result) {
        // The result carries no data; completion is simply forwarded to onReady.
        Void unused = (Void) result;
        onReady();
    }

    /**
     * The base class has no billing helper, so callers must handle null.
     */
    public BillingHelper getHelper() { return null; }

    @Override
    public void doLaunch(SubscriptionManager activity) {}

    public void onReady() {}

    public synchronized void attach(Task task) {
        // Always throws in the base class.
        throw new UnsupportedOperationException();
    }

    public void reportUnavailable(@Nullable Activity activity, @StringRes int message,
            ResultConsumer hook)
    {
        // Logs an ad event with the resolved message text, then reports failure by passing false
        // to hook, which must not be null.
        App.logAdEvent(App.getInstance().getString(message),
                "No iab.SubscriptionHandler instance", false);

        hook.accept(false);
    }

    public String getUnavailableMessage(@Nullable Activity activity,
            @StringRes int messageStringId)
    {
        // The same fixed text regardless of the arguments.
        return "No iab.SubscriptionHandler instance";
    }

    @Nullable
    public <T> Class<? extends T> loadClass(@NonNull String name) {

        // these names are never loaded here
        boolean isPseudoClass = name.equals("cyrovio.iab.free.ui.emu.SmallKeyboardFragment")
                || name.equals("cyrovio.iab.free.ui.emu.TvKeyboardFragment")
                || name.equals("cyrovio.iab.free.FeatureNotAvailableException")
                || name.equals("cyrovio.iab.free.content.Gallery")
                || name.equals("cyrovio.iab.pro.content.Gallery");

        // A missing class yields null silently; a ClassCastException is reported before null is
        // returned.
        if (!isPseudoClass) {
            try {
                return (Class<? extends T>) Class.forName(name);
            } catch (ClassNotFoundException ex) {
                return null;
            } catch (ClassCastException cast) {
                App.reportError(null, cast);
                return null;
            }
        }

        return null;
    }

    public <T> Class<? extends T> mapKeyboardClass(Class<? extends T> baseKeyboardClass) {
        // A null class in gives null out.
        if (baseKeyboardClass == null) return null;

        String currentKeyboardClass = baseKeyboardClass.getCanonicalName();

        // The two free keyboard fragment names, which loadClass would refuse, are replaced by the
        // configured base keyboard class; any other name is loaded as it is.
        if (currentKeyboardClass.equals("cyrovio.iab.free.ui.emu.TvKeyboardFragment") ||
                currentKeyboardClass.equals("cyrovio.iab.free.ui.emu.SmallKeyboardFragment")) {
            return loadClass(Settings.baseKeyboardClass);
        }

        return loadClass(currentKeyboardClass);
    }
}
