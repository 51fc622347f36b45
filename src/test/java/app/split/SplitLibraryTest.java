/*
 * Covers the split and asset-pack support code. This includes: a streaming zip reader that walks
 * local file headers entry by entry; static helpers on `PackStateCallback` for split names, block
 * doubling, characters, radix and coroutine exception routing; and the pack syncer that deletes
 * stale pack versions by comparing on-disk directories with versions served by
 * `AssetPackStoreService`. It also covers the component graph that builds one `PackManager` with
 * shared storage and syncer, and the IPC tasks that complete a `TaskResult` from
 * `PackServiceClient` calls or fail it with the `RemoteException` as cause. Files are written
 * under Robolectric's app directories, and shared static state is restored in `finally` blocks.
 */
package app.split;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.function.BiConsumer;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.splitinstall.ipc.SplitInstallManager;
import common.ServiceException;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import settings.FlagSource;
import splitinstall.ErrorCodeException;
import tasks.TaskResult;

@RunWith(RobolectricTestRunner.class)
public class SplitLibraryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * `ZipOutputStream` requires the size and CRC of a STORED entry to be set before
     * `putNextEntry`. With them set, each entry is written uncompressed, so its stored bytes match
     * the data.
     */
    private static void putStored(ZipOutputStream zip, String name, byte[] data) throws Exception {
        ZipEntry entry = new ZipEntry(name);
        CRC32 crc = new CRC32();
        crc.update(data);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        entry.setCrc(crc.getValue());
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    @Test
    public void readsZipEntryByEntryThenEndOfArchive() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            putStored(zip, "a.txt", "hello".getBytes());
            // A 9600-byte entry that the test reads only partly, to check that `nextEntry` skips
            // the rest.
            putStored(zip, "big.bin", new byte[9600]);
            // An entry with an empty name and one byte of data.
            putStored(zip, "", new byte[] {7});
            putStored(zip, "empty", new byte[0]);
        }
        ZipEntryInputStream in = new ZipEntryInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        LocalFileHeader first = in.nextEntry();
        assertEquals("a.txt", first.name);
        assertEquals(5, first.size);
        byte[] buffer = new byte[100];
        // A read is limited to the current entry, so asking for 100 bytes returns only its 5.
        assertEquals(5, in.read(buffer, 0, 100));
        assertEquals("hello", new String(buffer, 0, 5));
        // -1 marks the end of the current entry, not the end of the stream.
        assertEquals(-1, in.read(buffer, 0, 100));
        assertEquals(9600, in.nextEntry().size);
        // Only 10 of the 9600 bytes are read here. The other 9590 must be skipped by the next
        // `nextEntry` call.
        assertEquals(10, in.read(buffer, 0, 10));
        // The rest of big.bin is drained; a nameless entry needs no second header read.
        LocalFileHeader nameless = in.nextEntry();
        assertEquals("", nameless.name);
        assertEquals(1, in.read(buffer, 0, 100));
        assertEquals(7, buffer[0]);
        // An entry with no data still gets a header, with size 0.
        assertEquals(0, in.nextEntry().size);
        // After the last entry, the central directory is reported as end of archive.
        assertTrue(in.nextEntry().endOfArchive);
        // Calling `nextEntry` again past the end returns a header with size -1.
        assertEquals(-1, in.nextEntry().size);
    }

    @Test
    public void refusesEntryOver4GiB() {
        // A lone 30-byte local header with no data after it. The refusal comes from `nextEntry`
        // itself.
        byte[] header = {'P', 'K', 3, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0};
        ZipEntryInputStream in = new ZipEntryInputStream(new ByteArrayInputStream(header));
        ArchiveFormatException e = assertThrows(ArchiveFormatException.class, in::nextEntry);
        assertEquals("Files bigger than 4GiB are not supported.", e.getMessage());
    }

    @Test
    public void helpersMapNamesBlocksAndChars() {
        // "base-master" maps to an empty name, and "base-" with a qualifier maps to "config." plus
        // that qualifier.
        assertEquals("", PackStateCallback.splitConfigName(new File("base-master.apk")));
        assertEquals("config.xxhdpi", PackStateCallback.splitConfigName(new File("base-xxhdpi.apk")));
        // A suffix after "master" is dropped along with it, leaving just the module name.
        assertEquals("feature", PackStateCallback.splitConfigName(new File("feature-master_2.apk")));
        // A feature's qualifier is joined as "<module>.config.<qualifier>".
        assertEquals("feature.config.xxhdpi", PackStateCallback.splitConfigName(new File("feature-xxhdpi.apk")));
        assertThrows(IllegalArgumentException.class, () -> PackStateCallback.splitConfigName(new File("notes.txt")));
        // Accepts names that start with the package followed by a dash, so a bare "app.apk" is
        // rejected.
        assertTrue(new PackageApkFilter("app").accept(null, "app-base.apk"));
        assertFalse(new PackageApkFilter("app").accept(null, "app.apk"));

        // A 16-byte block with only the top bit of the first byte set. Doubling shifts that bit
        // out and leaves 0x87 in the last byte.
        byte[] block = new byte[16];
        block[0] = (byte) 0x80;
        byte[] doubled = new byte[16];
        doubled[15] = (byte) 0x87;
        assertArrayEquals(doubled, PackStateCallback.gfDouble(block));
        // Only 16-byte blocks are accepted; 15 bytes throw.
        assertThrows(IllegalArgumentException.class, () -> PackStateCallback.gfDouble(new byte[15]));
        assertTrue(PackStateCallback.charEquals('a', 'A', true));
        assertFalse(PackStateCallback.charEquals('a', 'A', false));
        // A no-break space counts as whitespace.
        assertTrue(PackStateCallback.isWhitespaceChar('\u00A0'));
    }

    @Test
    public void checksRadixRange() {
        // 36 is the inclusive upper bound, so no exception is thrown.
        PackStateCallback.checkRadix(36);
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> PackStateCallback.checkRadix(37));
        assertEquals("radix 37 was not in valid range 2..36", e.getMessage());
    }

    @Test
    public void routesCoroutineExceptions() {
        Throwable[] seen = new Throwable[2];
        Thread thread = Thread.currentThread();
        // The test thread's handler is swapped to catch escaped exceptions, and put back in
        // `finally` so later tests keep the original.
        Thread.UncaughtExceptionHandler previous = thread.getUncaughtExceptionHandler();
        thread.setUncaughtExceptionHandler((t, e) -> seen[1] = e);
        try {
            IllegalStateException failure = new IllegalStateException("job failed");
            // A context carrying a handler gets the failure, and the thread's handler sees
            // nothing.
            PackStateCallback.handleCoroutineException(contextWith((c, e) -> seen[0] = e), failure);
            assertSame(failure, seen[0]);
            assertNull(seen[1]);
            // With no handler in the context, the failure goes to the thread's uncaught-exception
            // handler.
            PackStateCallback.handleCoroutineException(contextWith(null), failure);
            assertSame(failure, seen[1]);
            UnsupportedOperationException broken = new UnsupportedOperationException();
            // When the context's handler throws, the thread receives a new exception. Its cause is
            // the handler's exception and the original failure is attached as suppressed.
            PackStateCallback.handleCoroutineException(contextWith((c, e) -> { throw broken; }), failure);
            assertSame(broken, seen[1].getCause());
            assertSame(failure, seen[1].getSuppressed()[0]);
        } finally {
            thread.setUncaughtExceptionHandler(previous);
        }
    }

    /**
     * Null yields an empty context with no handler. Otherwise the consumer is wrapped as a
     * coroutine exception handler that returns `Unit`.
     */
    private static CoroutineContext contextWith(BiConsumer<CoroutineContext, Throwable> handler) {
        return handler == null ? EmptyCoroutineContext.INSTANCE
                : CoroutineExceptionHandlerKt.CoroutineExceptionHandler((c, e) -> {
                    handler.accept(c, e);
                    return Unit.INSTANCE;
                });
    }

    @Test
    public void logsFailedSyncAndNarrowsFlag() {
        // The log line is the fixed prefix followed by the exception's `toString`.
        PackStateCallback.instance.onFailure(new IllegalStateException("offline 100%"));
        assertEquals("Could not sync active asset packs. java.lang.IllegalStateException: offline 100%",
                ShadowLog.getLogsForTag("AssetPackSync").get(0).msg);
        // Only the low 32 bits survive, so 0x1_0000_0007 gives 7. The shared singleton is reset to
        // null afterwards so no other test sees this value.
        FlagSource.INSTANCE.value = 0x1_0000_0007L;
        try {
            assertEquals(7, PackStateCallback.instance.get());
        } finally {
            FlagSource.INSTANCE.value = null;
        }
    }

    @Test
    public void syncsInstalledPacksWithStore() throws Exception {
        File root = new PackStorage(context).getRootDirectory();
        // Packs live at root/<name>/<version>. "levels" and "music" have assets directories;
        // "unpacked" does not.
        assertTrue(new File(root, "levels/3/assets").mkdirs());
        assertTrue(new File(root, "music/1/assets").mkdirs());
        assertTrue(new File(root, "unpacked/2").mkdirs());
        Map<String, Long> served = new HashMap<>();
        // "levels" is served at its installed version 3, "music" at a newer 2, and "unpacked" at
        // an older 1.
        served.put("levels", 3L);
        served.put("music", 2L);
        served.put("unpacked", 1L);
        AssetPackStoreService store = new AssetPackStoreService(null, served);
        // A direct executor runs the sync's listeners inline, so the directories are already
        // updated when `run` returns.
        Executor direct = Runnable::run;
        new AssetPackSyncRunnable(new PackSyncer(() -> store, new PackStorage(context), () -> direct)).run();
        // music is stale at version 1 and removed; a pack without assets is left out of the sync.
        assertTrue(new File(root, "levels/3/assets").isDirectory());
        assertFalse(new File(root, "music").exists());
        // "unpacked" stays even though the served version differs, because it has no assets
        // directory.
        assertTrue(new File(root, "unpacked/2").isDirectory());
    }

    @Test
    public void graphGivesOnePackManager() {
        ComponentGraph graph = new ComponentGraph(new ApplicationModule(context));
        // The provider yields the same `PackManager` on every call. Its syncer uses the same
        // `PackStorage` instance as the manager.
        PackManager manager = (PackManager) graph.provider.get();
        assertSame(context, manager.context);
        assertSame(manager.storage, manager.syncer.storage);
        assertTrue(manager.extractor instanceof PackExtractor);
        assertSame(manager, graph.provider.get());
        // The composite factory builds a `SplitValidator` from its four providers. Three of them
        // supply null here.
        assertTrue(new CompositeProviderFactory(() -> new SessionRegistry(), () -> null, () -> null, () -> null)
                .get() instanceof SplitValidator);
        // The wrapper factory casts what its provider returns, so a plain `Context` fails the
        // cast.
        assertThrows(ClassCastException.class, () -> new WrapperProviderFactory(() -> context).get());
    }

    @Test
    public void graphSyncerSyncsWithStore() throws Exception {
        File root = new PackStorage(context).getRootDirectory();
        assertTrue(new File(root, "levels/3/assets").mkdirs());
        assertTrue(new File(root, "music/1/assets").mkdirs());
        PackSyncer syncer = ((PackManager) new ComponentGraph(new ApplicationModule(context)).provider.get()).syncer;
        ((AssetPackStoreService) syncer.serviceProvider.get()).servedVersions.put("levels", 3L);
        new AssetPackSyncRunnable(syncer).run();
        // The listeners ran on the graph's executor before this no-op.
        ((ExecutorService) syncer.executorProvider.get()).submit(() -> { }).get();
        assertTrue(new File(root, "levels/3/assets").isDirectory());
        assertFalse(new File(root, "music").exists());
    }

    /**
     * Connects a `PackServiceClient` without binding by setting `service` directly. The identity
     * function passes the binder through unchanged, and the same manager fills both of the
     * client's connection roles.
     */
    private PackServiceClient client(Object service) {
        SplitInstallManager connection = new SplitInstallManager(context, new Intent(), binder -> binder);
        connection.service = (android.os.IInterface) service;
        return new PackServiceClient("cyrovio.azimuth", connection, connection);
    }

    @Test
    public void remoteCallsReachTheStore() throws Exception {
        File downloads = new File(context.getCacheDir(), "downloads");
        // Chunk files are looked up as <downloads>/<session>/<pack>/<slice>/<index>, here session
        // 7, slice "slice-a", index 0.
        File chunk = new File(downloads, "7/levels/slice-a/0");
        assertTrue(chunk.getParentFile().mkdirs());
        Files.write(chunk.toPath(), new byte[] {1, 2, 3});
        AssetPackStoreService store = new AssetPackStoreService(downloads, new HashMap<>());
        PackServiceClient client = client(store);

        TaskResult descriptor = new TaskResult();
        new GetChunkFileDescriptorTask(client, null, 7, "levels", "slice-a", 0, descriptor).run();
        // The result is an open descriptor to the chunk file, so reading it yields the 3 bytes
        // written above.
        ParcelFileDescriptor file = (ParcelFileDescriptor) descriptor.task.getResult();
        try (InputStream in = new FileInputStream(file.getFileDescriptor())) {
            assertEquals(3, in.readAllBytes().length);
        }
        TaskResult alive = new TaskResult();
        new KeepAliveTask(client, null, alive).run();
        assertTrue(alive.task.isComplete());
        TaskResult failed = new TaskResult();
        new NotifySessionFailedTask(client, null, 7, failed).run();
        assertTrue(failed.task.isComplete());
        // Chunks of a failed session are no longer served.
        TaskResult refused = new TaskResult();
        new GetChunkFileDescriptorTask(client, null, 7, "levels", "slice-a", 0, refused).run();
        // Session 7 is marked failed, so the same chunk request now fails with that error code.
        assertEquals(AssetPackStoreService.ERROR_SESSION_FAILED,
                ((ErrorCodeException) refused.task.getException()).errorCode);
    }

    @Test
    public void remoteExceptionFailsEachRequestsTask() {
        RemoteException dead = new RemoteException("dead");
        // A service whose every call throws the same `RemoteException`.
        app.splitinstall.ipc.RemotePackService broken = new app.splitinstall.ipc.RemotePackService() {
            public void getChunkFileDescriptor(String p, Bundle c, Bundle e, ChunkFileDescriptorCallback cb) throws RemoteException { throw dead; }
            public void keepAlive(String p, Bundle e, KeepAliveCallback cb) throws RemoteException { throw dead; }
            public void notifySessionFailed(String p, Bundle s, Bundle e, NotifySessionFailedCallback cb) throws RemoteException { throw dead; }
            public android.os.IBinder asBinder() { return null; }
        };
        PackServiceClient client = client(broken);
        TaskResult descriptor = new TaskResult();
        new GetChunkFileDescriptorTask(client, null, 1, "levels", "s", 0, descriptor).run();
        // Each task fails with a wrapper whose cause is that `RemoteException`, so one failure
        // does not affect the other requests.
        assertSame(dead, descriptor.task.getException().getCause());
        TaskResult alive = new TaskResult();
        new KeepAliveTask(client, null, alive).run();
        TaskResult failed = new TaskResult();
        new NotifySessionFailedTask(client, null, 1, failed).run();
        assertSame(dead, alive.task.getException().getCause());
        assertSame(dead, failed.task.getException().getCause());
    }

    @Test
    public void notifiesModuleCompletionAndLogsServiceFailure() {
        ArrayList<String> calls = new ArrayList<>();
        new ModuleCompletedRunnable(new ModuleCompletionNotifier() {
            @Override
            public void notifyModuleCompleted(int sessionId, String moduleName) {
                calls.add(sessionId + ":" + moduleName);
            }
        }, 4, "levels").run();
        assertEquals(Arrays.asList("4:levels"), calls);
        ServiceException down = new ServiceException("service down");
        // A notifier that throws, used to show that `run` swallows the `ServiceException`.
        new ModuleCompletedRunnable(new ModuleCompletionNotifier() {
            @Override
            public void notifyModuleCompleted(int sessionId, String moduleName) throws ServiceException {
                throw down;
            }
        }, 4, "levels").run();
        // The `ServiceException` is logged under "ModuleCompletion" with itself attached, instead
        // of escaping `run`.
        assertSame(down, ShadowLog.getLogsForTag("ModuleCompletion").get(0).throwable);
    }
}
