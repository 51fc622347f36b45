// Stand-in for the app store's asset-module service, in-process: serves pack versions and chunk files from a folder.
package app.split;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.splitinstall.ipc.RemotePackService;
import tasks.PendingTask;
import tasks.TaskResult;

public final class AssetPackStoreService extends Binder implements PackService, RemotePackService
{
    public static final int ERROR_SESSION_FAILED = -3;
    public static final int ERROR_CHUNK_NOT_FOUND = -4;

    /** Chunk files as downloadDirectory/session id/module name/slice id/chunk number. */
    public final File downloadDirectory;
    /** Pack name to the version the store serves. */
    public final Map<String, Long> servedVersions;
    public final Set<Integer> failedSessions = new HashSet<>();

    public AssetPackStoreService(File downloadDirectory, Map<String, Long> servedVersions)
    {
        this.downloadDirectory = downloadDirectory;
        this.servedVersions = servedVersions;
    }

    /** Answers the names of the given packs that the store does not serve at their installed version. */
    @Override
    public PendingTask syncPacks(Map packInfo)
    {
        ArrayList<String> stale = new ArrayList<>();
        for (Object name : packInfo.keySet())
        {
            if (!Objects.equals(servedVersions.get(name), packInfo.get(name))) stale.add((String) name);
        }
        TaskResult result = new TaskResult();
        result.setResult(stale);
        return result.task;
    }

    /**
     * Unlike the store's own service, which answers from its own process, every callback here runs
     * on the calling thread before the method returns.
     */
    @Override
    public void getChunkFileDescriptor(String packageName, Bundle chunk, Bundle extras,
                                       ChunkFileDescriptorCallback callback)
    {
        int sessionId = chunk.getInt("session_id");
        if (failedSessions.contains(sessionId))
        {
            callback.onError(ERROR_SESSION_FAILED);
            return;
        }
        File file = new File(downloadDirectory, sessionId + "/" + chunk.getString("module_name") + "/"
                + chunk.getString("slice_id") + "/" + chunk.getInt("chunk_number"));
        try
        {
            callback.onResult(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (FileNotFoundException e)
        {
            callback.onError(ERROR_CHUNK_NOT_FOUND);
        }
    }

    @Override
    public void keepAlive(String packageName, Bundle extras, KeepAliveCallback callback)
    {
        callback.onResult(new Bundle());
    }

    @Override
    public void notifySessionFailed(String packageName, Bundle session, Bundle extras,
                                    NotifySessionFailedCallback callback)
    {
        failedSessions.add(session.getInt("session_id"));
        callback.onResult(new Bundle());
    }

    @Override
    public IBinder asBinder()
    {
        return this;
    }
}
