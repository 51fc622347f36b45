/*
 * Exercises the split-install IPC layer. `SplitInstallManager` binds to a store service on demand,
 * queues `ErrorReportingTask`s while binding, and unbinds once every request has been answered.
 * `SplitInstallServiceProxy` and the install callbacks carry requests and replies as Binder
 * transactions. Robolectric stands in for the other side: it hands `StoreSplitInstallService` to
 * `bindService` and delivers the connection only when the main looper is idled, which is why
 * queued requests stay pending until then. Smaller tests cover the asset-pack extraction service's
 * transaction codes and caller check, component enabling, installed locales, listener fan-out, and
 * how `ErrorReportingTask` routes a failure into its pending result.
 */
package app.splitinstall.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import app.split.PackStorage;
import assetpacks.ExtractionServiceImpl;
import listeners.StateUpdateListener;
import splitinstall.ErrorCodeException;
import splitinstall.InstallServiceClient;
import splitinstall.LanguageInstallCallback;
import splitinstall.ModulesInstallCallback;
import splitinstall.StartInstallCallback;
import splitinstall.StateUpdate;
import tasks.PendingResult;
import tasks.TaskResult;

@RunWith(RobolectricTestRunner.class)
public class IpcLibraryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The service that bind requests for the store are resolved to, by explicit component and
     * action.
     */
    private final ComponentName store = new ComponentName("store.app", "store.app.InstallService");
    private final Intent serviceIntent = new Intent("store.BIND_INSTALL").setComponent(store);

    private SplitInstallManager manager() {
        // The proxy constructor turns the bound binder into the interface that requests call.
        return new SplitInstallManager(context, serviceIntent, SplitInstallServiceProxy::new);
    }

    /**
     * Wraps a body as an `ErrorReportingTask` whose failures complete `result`.
     */
    private static ErrorReportingTask task(Runnable body, PendingResult result) {
        return new ErrorReportingTask(result) {
            @Override
            public void execute() {
                body.run();
            }
        };
    }

    /**
     * A request bundle naming one module under the "module_name" key.
     */
    private static Bundle module(String name) {
        Bundle bundle = new Bundle();
        bundle.putString("module_name", name);
        return bundle;
    }

    @Test
    public void bindsSendsRequestAndUnbindsOnReply() {
        // Binding to `store` now connects to a fresh `StoreSplitInstallService`, delivered when
        // the main looper runs.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(store, new StoreSplitInstallService());
        SplitInstallManager manager = manager();
        InstallServiceClient client = new InstallServiceClient(manager);
        TaskResult session = new TaskResult();
        ErrorReportingTask request = task(() -> ((SplitInstallServiceProxy) manager.service).startModulesInstall(
                "cyrovio.azimuth", new ArrayList<>(Arrays.asList(module("levels"))), new Bundle(),
                new ModulesInstallCallback(client, session)), session);
        new BindServiceTask(manager, session, request).run();
        // The connection has not arrived yet, so the request is still waiting in the queue.
        assertTrue(manager.bindingInProgress);
        shadowOf(Looper.getMainLooper()).idle();
        // The store answers the first modules request with session 1.
        assertEquals(1, session.task.getResult());
        // The reply finished the only request, so the connection was let go.
        assertNull(manager.service);
        assertNull(manager.serviceConnection);
        // The connection was unbound exactly once.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void requestsQueuedBeforeBindAllGetAnswers() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(store, new StoreSplitInstallService());
        SplitInstallManager manager = manager();
        InstallServiceClient client = new InstallServiceClient(manager);
        TaskResult modules = new TaskResult();
        // The first bind request starts binding. The second one arrives while binding is in
        // progress, so it is queued and served over the same connection.
        new BindServiceTask(manager, modules, task(() -> ((SplitInstallServiceProxy) manager.service).startModulesInstall("cyrovio.azimuth",
                new ArrayList<>(Arrays.asList(module("levels"), module("music"))), new Bundle(), new ModulesInstallCallback(client, modules)), modules)).run();
        TaskResult language = new TaskResult();
        Bundle fr = new Bundle();
        fr.putString("language", "fr");
        new BindServiceTask(manager, language, task(() -> ((SplitInstallServiceProxy) manager.service).startLanguageInstall("cyrovio.azimuth",
                new ArrayList<>(Arrays.asList(fr)), new Bundle(), new LanguageInstallCallback(client, language)), language)).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, modules.task.getResult());
        // Sessions are numbered in request order, so the language request gets 2.
        assertEquals(2, language.task.getResult());
        // Let go once, after the last answer.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void failedBindFailsEveryQueuedTask() {
        // Binding for this action now fails immediately.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("store.BIND_INSTALL");
        SplitInstallManager manager = manager();
        TaskResult waiting = new TaskResult();
        // A task left in the queue from before must fail too, not stay pending forever.
        manager.pendingTasks.add(task(() -> { }, waiting));
        TaskResult result = new TaskResult();
        new BindServiceTask(manager, result, task(() -> { }, result)).run();
        assertFalse(manager.bindingInProgress);
        assertTrue(manager.pendingTasks.isEmpty());
        // Both tasks fail with `InstallErrorEvent`, and the queue is cleared so a later bind
        // starts empty.
        assertTrue(waiting.task.getException() instanceof InstallErrorEvent);
        assertTrue(result.task.getException() instanceof InstallErrorEvent);
    }

    @Test
    public void proxyRequestsAndCallbacksRoundTrip() {
        // Talks to the store in-process through the proxy without binding, so every callback
        // completes synchronously.
        SplitInstallServiceProxy proxy = new SplitInstallServiceProxy(new StoreSplitInstallService());
        InstallServiceClient client = new InstallServiceClient(manager());
        TaskResult started = new TaskResult();
        proxy.startModulesInstall("cyrovio.azimuth", new ArrayList<>(Arrays.asList(module("levels"))),
                new Bundle(), new ModulesInstallCallback(client, started));
        TaskResult resumed = new TaskResult();
        // Session 1 was created by the install above, so resuming it returns its id.
        proxy.startInstall("cyrovio.azimuth", 1, new Bundle(), new StartInstallCallback(client, resumed));
        assertEquals(1, resumed.task.getResult());
        TaskResult unknown = new TaskResult();
        proxy.startInstall("cyrovio.azimuth", 9, new Bundle(), new StartInstallCallback(client, unknown));
        assertEquals(StoreSplitInstallService.ERROR_SESSION_NOT_FOUND,
                ((ErrorCodeException) unknown.task.getException()).errorCode);
        TaskResult noLanguages = new TaskResult();
        // An empty language list is rejected as an invalid request.
        proxy.startLanguageInstall("cyrovio.azimuth", new ArrayList<>(), new Bundle(),
                new LanguageInstallCallback(client, noLanguages));
        assertEquals(StoreSplitInstallService.ERROR_INVALID_REQUEST,
                ((ErrorCodeException) noLanguages.task.getException()).errorCode);

        TaskResult deferred = new TaskResult();
        Parcel parcel = Parcel.obtain();
        // The leading 1 marks a non-null `Bundle`, which the callback reads before the bundle
        // itself.
        parcel.writeInt(1);
        new Bundle().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Code 9 is accepted but leaves the task incomplete, while code 14 is not handled and
        // returns false.
        assertTrue(new StartInstallCallback(client, deferred).onTransact(9, parcel));
        assertFalse(deferred.task.isComplete());
        assertFalse(new StartInstallCallback(client, deferred).onTransact(14, parcel));
        parcel.recycle();
    }

    /**
     * Records each transaction code it receives and reports every one as handled.
     */
    private static class RecordingBinder extends Binder {
        final ArrayList<Integer> codes = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            codes.add(code);
            return true;
        }
    }

    /**
     * Builds request data laid out as: non-null marker, bundle, callback binder. It is rewound to
     * the start so `onTransact` reads from the first field.
     */
    private static Parcel request(Bundle bundle, Binder callback) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(1);
        bundle.writeToParcel(parcel, 0);
        parcel.writeStrongBinder(callback);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void servesExtractAndClearStorage() {
        PackStorage storage = new PackStorage(context);
        assertTrue(new File(storage.getRootDirectory(), "levels/1").mkdirs());
        ExtractionServiceImpl service = new ExtractionServiceImpl(context, storage);
        RecordingBinder callback = new RecordingBinder();
        // Code 2 handles the extract request and logs the bundle's keys, not its values.
        assertTrue(service.onTransact(2, request(module("levels"), callback)));
        assertEquals("extractAssetPack AIDL call for [module_name]",
                ShadowLog.getLogsForTag("AssetPackExtractionService").get(0).msg);

        // A caller other than the app or its installer is refused, and storage stays.
        ShadowBinder.setCallingUid(99999);
        service.onTransact(3, request(new Bundle(), callback));
        assertTrue(storage.getRootDirectory().exists());
        // Restores the test's own uid, so the same clear request now deletes the storage root.
        ShadowBinder.reset();
        service.onTransact(3, request(new Bundle(), callback));
        assertFalse(storage.getRootDirectory().exists());
        // After the two clear calls, the callback has received exactly codes 3 and 4, in that
        // order.
        assertEquals(Arrays.asList(3, 4), callback.codes);
        // a caller with no callback gets no reply
        assertTrue(service.onTransact(3, request(new Bundle(), null)));
        assertEquals(Arrays.asList(3, 4), callback.codes);
        // An unknown code is not handled and returns false.
        assertFalse(service.onTransact(5, request(new Bundle(), callback)));
    }

    @Test
    public void enablesComponentUnlessManifestEnablesIt() {
        PackageManager packageManager = context.getPackageManager();
        ComponentName missing = new ComponentName(context, "cyrovio.azimuth.Missing");
        ComponentEnabler.enableComponentIfNeeded(packageManager, missing);
        // A component absent from the manifest is explicitly set to 1
        // (`COMPONENT_ENABLED_STATE_ENABLED`).
        assertEquals(1, packageManager.getComponentEnabledSetting(missing));
        ComponentName declared = new ComponentName(context, "cyrovio.azimuth.Declared");
        shadowOf(packageManager).addServiceIfNotPresent(declared);
        ComponentEnabler.enableComponentIfNeeded(packageManager, declared);
        // A declared component is left at 0 (`COMPONENT_ENABLED_STATE_DEFAULT`).
        assertEquals(0, packageManager.getComponentEnabledSetting(declared));
    }

    @Test
    public void listsLocalesAndNotifiesListeners() {
        // Robolectric's default configuration gives a single en_US locale.
        assertEquals(Collections.singletonList("en_US"), new LocaleProvider(context).getInstalledLocales());
        assertEquals("en", LocaleProvider.toLanguageTag(Locale.ENGLISH));

        ListenerSet set = new ListenerSet();
        ArrayList<StateUpdate> seen = new ArrayList<>();
        StateUpdateListener listener = seen::add;
        // A second listener object, so the update is expected to be delivered once to each
        // registered listener.
        StateUpdateListener second = seen::add;
        set.listeners.add(listener);
        set.listeners.add(second);
        StateUpdate update = new StateUpdate() { };
        set.notifyListeners(update);
        assertEquals(Arrays.asList(update, update), seen);
    }

    @Test
    public void errorReportingTaskRoutesFailure() {
        PendingResult result = new PendingResult();
        IllegalStateException failure = new IllegalStateException();
        task(() -> { throw failure; }, result).run();
        // An exception from `execute` ends up as the pending result's exception instead of
        // escaping `run`.
        assertSame(failure, result.task.getException());
        // With no result to report to, the exception is swallowed.
        task(() -> { throw failure; }, null).run();
        // An `Error` is not routed into the result and propagates out of `run`.
        assertThrows(AssertionError.class, () -> task(() -> { throw new AssertionError(); }, result).run());
    }
}
