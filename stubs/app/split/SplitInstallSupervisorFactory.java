// Stand-in for a node of the asset-pack library's graph; nothing in the app uses its product, so it yields null.
package app.split;

import app.splitinstall.ipc.Provider;

public final class SplitInstallSupervisorFactory implements Provider
{
    public SplitInstallSupervisorFactory(Provider storageProvider, Provider systemSynchronizerProvider, Provider sessionRegistryProvider, Provider managerProvider, Provider contextProvider)
    {
    }

    @Override
    public Object get()
    {
        return null;
    }
}
