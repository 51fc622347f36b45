/*
 * Collects the packs that have an installed assets directory, asks the pack service to sync their
 * stored info, and routes the outcome back. It takes the service, storage and executors from the
 * PackSyncer it was built with. The pending task returned by syncPacks gets two listeners: a
 * success listener that updates that same storage, and a failure listener that only logs.
 */
package app.split;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import flags.StorageUpdateListener;
import tasks.FailureCallbackEntry;
import tasks.PendingTask;
import tasks.SuccessCallbackEntry;

public final class AssetPackSyncRunnable
        implements Runnable
{
    public final PackSyncer component;

    public AssetPackSyncRunnable(PackSyncer component)
    {
        this.component = component;
    }

    @Override
    public final void run()
    {
        PackService service = (PackService) component.serviceProvider.get();

        final PackStorage storage = component.storage;

        Map packInfo = new HashMap<>();
        Map<String, PackLocation> packLocations = new HashMap<>();
        try
        {
            // A pack is kept only when the storage has an install path for its directory name and
            // that path holds an assets subdirectory; anything else is dropped here and never
            // reaches syncPacks.
            for (File file : (ArrayList<File>) storage.getPackDirectories())
            {
                String installDirectory = storage.getInstallPath(file.getName());
                PackLocation packLocation = null;
                if (installDirectory != null)
                {
                    File assetsDirectory = new File(installDirectory, "assets");
                    if (!assetsDirectory.isDirectory())
                    {
                        PackStorage.logger.warn("Failed to find assets directory: %s", assetsDirectory);
                    } else
                    {
                        // An IOException here ends the whole scan, so directories after the
                        // failing one are skipped, while those already collected are still synced.
                        String canonicalPath = assetsDirectory.getCanonicalPath();
                        packLocation = new PackLocation(0, installDirectory, canonicalPath);
                    }
                }
                if (packLocation != null)
                {
                    packLocations.put(file.getName(), packLocation);
                }
            }
        } catch (IOException e)
        {
            PackStorage.logger.warn(
                    "Could not process directory while scanning installed packs: %s", e);
        }
        for (String key : packLocations.keySet())
        {
            // An empty scan still calls syncPacks, with an empty map.
            packInfo.put(key, storage.getPackInfo(key));
        }
        PendingTask task = service.syncPacks(packInfo);
        Executor executor = (Executor) component.executorProvider.get();
        StorageUpdateListener storageUpdater = new StorageUpdateListener(component.storage);
        task.listeners.add(new SuccessCallbackEntry(executor, storageUpdater));
        task.flushListeners();
        executor = (Executor) component.executorProvider.get();
        task.listeners.add(new FailureCallbackEntry(executor, PackStateCallback.instance));
        task.flushListeners();
    }
}
