// Stand-in for a node of the asset-pack library's graph; nothing in the app uses its product, so it yields null.
package app.split;

import app.splitinstall.ipc.Provider;

public final class ActiveSessionHandlerFactory implements Provider
{
    public ActiveSessionHandlerFactory(Provider contextProvider, Provider sessionRegistryProvider, Provider packSessionProvider, Provider systemSynchronizerProvider, Provider defaultContextProvider, Provider compatSplitInstallerProvider, Provider managerProvider, Provider moduleStorageProvider, Provider executorsProvider)
    {
    }

    @Override
    public Object get()
    {
        return null;
    }
}
