// Stand-in for a node of the asset-pack library's graph; no first-commit line uses its product, so it yields null.
package app.split;

import app.splitinstall.ipc.Provider;

public final class ServiceConnectionFactory implements Provider
{
    public ServiceConnectionFactory(Provider storageProvider, Provider systemSynchronizerProvider, Provider sessionRegistryProvider, Provider managerProvider, Provider contextProvider, Provider listenerRegistryProvider, Provider executorsProvider)
    {
    }

    @Override
    public Object get()
    {
        return null;
    }
}
