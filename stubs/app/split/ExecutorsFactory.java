// Stand-in for a node of the asset-pack library's graph; no first-commit line uses its product, so it yields null.
package app.split;

import app.splitinstall.ipc.Provider;

public final class ExecutorsFactory implements Provider
{
    public ExecutorsFactory(Provider storageProvider, Provider saveCallbackProvider, Provider listenerRegistryProvider)
    {
    }

    @Override
    public Object get()
    {
        return null;
    }
}
