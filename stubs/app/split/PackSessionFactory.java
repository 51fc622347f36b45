// Stand-in for a node of the asset-pack library's graph; nothing in the app uses its product, so it yields null.
package app.split;

import app.splitinstall.ipc.Provider;

public final class PackSessionFactory implements Provider
{
    public PackSessionFactory(Provider sessionRegistryProvider, Provider systemSynchronizerProvider, Provider threadPoolExecutorProvider, Provider storageWrapperProvider, Provider handlerProvider, Provider serviceConnectionProvider, Provider storageDirectoryProvider, Provider splitInstallSupervisorProvider, Provider splitValidatorProvider)
    {
    }

    @Override
    public Object get()
    {
        return null;
    }
}
