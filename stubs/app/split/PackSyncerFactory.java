// Stand-in for a node of the asset-pack library's graph that yields its pack syncer.
package app.split;

import app.splitinstall.ipc.Provider;

public final class PackSyncerFactory implements Provider
{
    public final Provider storageProvider;
    public final Provider serviceProvider;
    public final Provider executorProvider;

    /**
     * Seven of these ten providers are ignored here, whereas a generated graph factory passes
     * every one of them on to what it builds.
     */
    public PackSyncerFactory(Provider storageProvider, Provider systemSynchronizerProvider,
                             Provider activeSessionHandlerProvider, Provider splitDownloaderProvider,
                             Provider sessionRegistryProvider, Provider defaultContextProvider,
                             Provider compatSplitInstallerProvider, Provider managerProvider,
                             Provider listenerRegistryProvider, Provider executorsProvider)
    {
        this.storageProvider = storageProvider;
        this.serviceProvider = systemSynchronizerProvider;
        this.executorProvider = executorsProvider;
    }

    @Override
    public Object get()
    {
        return new PackSyncer(serviceProvider, (PackStorage) storageProvider.get(), executorProvider);
    }
}
