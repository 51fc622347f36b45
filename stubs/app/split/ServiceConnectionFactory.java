// Stand-in for a node of the asset-pack library's graph; nothing in the app uses its product, so it yields null.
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
