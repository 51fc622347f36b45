// Stand-in for a node of the asset-pack library's graph that yields its background executor.
package app.split;

import java.util.concurrent.Executors;

import app.splitinstall.ipc.Provider;

public final class ExecutorsFactory implements Provider
{
    public ExecutorsFactory(Provider storageProvider, Provider saveCallbackProvider, Provider listenerRegistryProvider)
    {
    }

    @Override
    public Object get()
    {
        return Executors.newSingleThreadExecutor();
    }
}
